/*
 * Tests of PARSER's static parse methods. Some of them fill the UserInformation,
 * PlayersInformation and FansHitsInformation holders, and others return the parsed objects.
 * Because AppTest resets static fields before each test, every test starts with empty holders.
 * Each test feeds lenient JSON literals and checks the parsed fields, the fallbacks for missing
 * keys and the null or false results for bad input.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import data.AnswerData;
import data.FansHitsData;
import data.PlayerResultBarsData;
import data.PlayerResultData;
import data.PlayersData;
import data.QuestionData;
import data.UserData;

import informations.FansHitsInformation;
import informations.PlayersInformation;
import informations.UserInformation;
import testing.AppTest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The parser rules the app's jobs rest on.
 */
public class PARSERTest extends AppTest {

    @Test
    public void autologinDataRestoresTheSameUser() throws Exception {
        // Citizenships are parsed first so that idCitizenship 76 resolves to the nationality
        // "Brazil" checked at the end.
        assertTrue(PARSER.parseCitizenships(new JSONArray("[{id:76,country:'Brazil'},{id:32,country:'Argentina'}]")));
        JSONObject server = new JSONObject("{id:12,nickname:'Zico',email:'zico@example.org',token:'t0k',phone:'5521',"
                + "created_at:'2016-05-01',score:340,acceptNews:1,age:30,coins:25,Rank:7,image:'u12.jpg',dn:'1985-03-04',"
                + "idCitizenship:76,sexo:'M'}");
        assertTrue(PARSER.parseCurrentUser(server));
        // The user's own JSON form is kept as the saved data for the round trip below.
        String saved = UserInformation.getUserData().toJSON().toString();

        // Missing keys blank the user; the saved data then brings every field back.
        assertTrue(PARSER.parseCurrentUser(new JSONObject()));
        assertEquals("", UserInformation.getUserData().getNickname());
        assertEquals("", UserInformation.getUserData().getNacionality());
        // Parsing the saved JSON gives back a user whose toJSON output matches the saved string
        // exactly.
        assertTrue(PARSER.parseCurrentUser(new JSONObject(saved)));

        UserData user = UserInformation.getUserData();
        assertEquals(saved, user.toJSON().toString());
        assertEquals(12, user.getId());
        assertEquals("t0k", user.getToken());
        assertEquals(7, user.getRank());
        assertEquals("1985-03-04", user.getBirthDate());
        assertEquals("Brazil", user.getNacionality());
    }

    @Test
    public void rankPrefersCapitalisedKeyAndBadValuesFail() throws Exception {
        // With both keys present, Rank wins (3); when Rank is null, the lowercase rank (9) is used
        // instead.
        assertTrue(PARSER.parseCurrentUser(new JSONObject("{Rank:3,rank:9}")));
        assertEquals(3, UserInformation.getUserData().getRank());
        assertTrue(PARSER.parseCurrentUser(new JSONObject("{Rank:null,rank:9}")));
        assertEquals(9, UserInformation.getUserData().getRank());
        // parseUserInfo reads only the lowercase key.
        assertTrue(PARSER.parseUserInfo(new JSONObject("{Rank:4}")));
        assertEquals(0, UserInformation.getUserData().getRank());

        // A non-numeric id makes parseCurrentUser return false.
        assertFalse(PARSER.parseCurrentUser(new JSONObject("{id:'abc'}")));
    }

    @Test
    public void playersGetNormalisedNamesAndAnEmptyListKeepsTheOldOne() throws Exception {
        // The normalized name drops the accents ("Émerson Leão" becomes "Emerson Leao"), and both
        // comparable forms are lowercased. Only the image given as a full URL is flagged as coming
        // from a URL.
        assertTrue(PARSER.parsePlayers(new JSONArray("[{id:1,nickname:'Émerson Leão',image:'http://x/e.png'},{id:2,nickname:'Pelé',image:'p.png'}]")));
        List<PlayersData> players = PlayersInformation.getPlayersDataList();
        assertEquals(2, players.size());
        assertEquals("Emerson Leao", players.get(0).getNormalizedName());
        assertEquals("émerson leão", players.get(0).getComparableOfficial());
        assertEquals("emerson leao", players.get(0).getComparableNormalized());
        assertTrue(players.get(0).isImageComesFromUrl());
        assertFalse(players.get(1).isImageComesFromUrl());

        // An empty array returns false and leaves the earlier two players in place.
        assertFalse(PARSER.parsePlayers(new JSONArray()));
        assertEquals(2, PlayersInformation.getPlayersDataList().size());
    }

    @Test
    public void matchResultBarsAreSortedByNumericKeyAndFlagged() throws Exception {
        // The bar keys are sorted as numbers, so they come out in the order 1, 2, 10. Sorted as
        // strings, "10" would come before "2".
        String bars = "{'10':{tit:'Goals',max:100,pla:40.5,pos:3,desc:1},'2':{tit:'Club',max:1,txt:'Santos'},'1':{tit:'Career'}}";
        JSONArray json = new JSONArray("[{Player:{id:5,name:'A',pt:61.5,Barras:" + bars + "}},{Player:{id:6,name:'B'}}]");
        PlayerResultData[] result = PARSER.parseMatchResult(json);

        List<PlayerResultBarsData> list = result[0].getBars();
        assertEquals(1, list.get(0).getIdx());
        assertEquals(2, list.get(1).getIdx());
        assertEquals(10, list.get(2).getIdx());
        assertTrue(list.get(0).isHeader());
        // A bar with only a title is a header, and its text defaults to "-". A bar with txt is a
        // text bar, and a bar with max and pla is a value bar whose current value is pla (40.5),
        // with desc set.
        assertEquals("-", list.get(0).getTxt());
        assertTrue(list.get(1).isTxtBar());
        assertFalse(list.get(1).isHeader());
        assertFalse(list.get(2).isHeader() || list.get(2).isTxtBar());
        assertTrue(list.get(2).isDesc());
        assertEquals(40.5f, list.get(2).getCurrent(), 0f);
        // A Player without Barras gets an empty bar list, not null.
        assertEquals(0, result[1].getBars().size());

        // Exactly two results are needed, and each must hold a Player object.
        assertNull(PARSER.parseMatchResult(new JSONArray("[{Player:{id:5}}]")));
        // The second entry here holds no Player object, so the whole result is null.
        assertNull(PARSER.parseMatchResult(new JSONArray("[{Player:{id:5}},{}]")));
    }

    @Test
    public void questionAnswersPreferIdQCAndPointBackToTheirQuestion() throws Exception {
        // The first answer's idQC (31) is used instead of its id (3). The second answer has no
        // idQC, so its id 4 is used, and c:1 or c:0 sets whether the answer is correct.
        QuestionData question = PARSER.parseQuestions(new JSONObject("{idQuestion:8,question:'Who?',bnd:1,"
                + "respostas:[{idQC:31,id:3,answer:'Zico',c:1},{id:4,answer:'Sócrates',c:0}]}"));
        assertTrue(question.hasNext());
        AnswerData first = question.getRespostas().get(0);
        assertEquals(31, first.getId());
        assertTrue(first.isCorrect());
        assertEquals(4, question.getRespostas().get(1).getId());
        assertFalse(question.getRespostas().get(1).isCorrect());
        // Each answer refers back to the very QuestionData instance that holds it.
        assertSame(question, first.getQuestionData());

        // Without the respostas array, parseQuestions returns null.
        assertNull(PARSER.parseQuestions(new JSONObject("{idQuestion:8,question:'Who?'}")));
    }

    @Test
    public void fansHitsPercentIsTheShareOfTheTotalClampedTo0And100() throws Exception {
        // The total score is 25 + 175 = 200, so the shares are 25/200 = 12.5% and 175/200 = 87.5%;
        // an entry without img is still accepted.
        assertTrue(PARSER.parseFansHits(new JSONArray("[{img:'a.png',score:25},{score:175}]")));
        assertEquals(12.5, FansHitsInformation.getFansHitsDataList().get(0).getPercent(), 1e-9);
        assertEquals(87.5, FansHitsInformation.getFansHitsDataList().get(1).getPercent(), 1e-9);

        // The total is 100, so -50 gives -50%, which is clamped to 0, and 150 gives 150%, which is
        // clamped to 100. The new list replaces the old one, so it holds 2 entries and not 4.
        assertTrue(PARSER.parseFansHits(new JSONArray("[{score:-50},{score:150}]")));
        List<FansHitsData> hits = FansHitsInformation.getFansHitsDataList();
        assertEquals(2, hits.size());
        assertEquals(0.0, hits.get(0).getPercent(), 0);
        assertEquals(100.0, hits.get(1).getPercent(), 0);
    }
}
