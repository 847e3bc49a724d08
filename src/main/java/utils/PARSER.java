/*
 * Turns JSON replies received by the app into its data objects, with one static method per kind of
 * reply. Each field is read through the same guard: the value is taken only when the key exists
 * and is not JSON null, and otherwise the field falls back to 0, 0f, false or an empty string.
 * Some methods write into shared static holders, such as UserInformation, RankInformation,
 * NewsInformation and PlayersInformation, and return a success flag. The others build a fresh
 * object or array and return null to signal failure. Every method logs a success or failure line
 * through UTILS.DebugLog, and parseMatchSplash hands each match to parseHomeComparator.
 */
package utils;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import br.com.jalmevex.SportsMatch.R;

import data.AnswerData;
import data.BlurGameData;
import data.CitizenshipData;
import data.CuriosityData;
import data.FansHitsData;
import data.HomeComparatorData;
import data.MatchSplashData;
import data.NewsData;
import data.NewsGroupData;
import data.NewsGroupExpandData;
import data.NewsHomeData;
import data.PlayerResultBarsData;
import data.PlayerResultData;
import data.PlayersData;
import data.ProfileData;
import data.QuestionData;
import data.RankData;
import data.ResearchAnswerData;
import data.SportData;
import data.UserSportsData;
import data.WorldMapMarkerData;

import informations.CitizenshipInformation;
import informations.CuriosityInformation;
import informations.FansHitsInformation;
import informations.NewsInformation;
import informations.PlayersInformation;
import informations.RankInformation;
import informations.SportInformation;
import informations.UserInformation;
import informations.UserSportsInformation;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static parsing methods and a log tag, with no instance state, so callers use the
 * methods directly on the class.
 */
public class PARSER {

    /**
     * Log tag sent with each debug message and each caught exception.
     */
    private static final String TAG = "PARSER";

    /**
     * Copies the logged-in user's fields into the shared UserInformation user object and returns
     * true when every read succeeded. Fields are set one at a time, so a JSONException part way
     * through leaves the earlier fields overwritten and the later ones unchanged, while the method
     * returns false.
     */
    public static boolean parseCurrentUser(JSONObject user) {
        boolean sucess = false;
        try {
            UserInformation.getUserData().setId(user.has("id") && user.get("id") != JSONObject.NULL ? user.getInt("id") : 0);
            UserInformation.getUserData().setNickname(user.has("nickname") && user.get("nickname") != JSONObject.NULL ? user.getString("nickname") : "");
            UserInformation.getUserData().setEmail(user.has("email") && user.get("email") != JSONObject.NULL ? user.getString("email") : "");
            UserInformation.getUserData().setToken(user.has("token") && user.get("token") != JSONObject.NULL ? user.getString("token") : "");
            UserInformation.getUserData().setPhone(user.has("phone") && user.get("phone") != JSONObject.NULL ? user.getString("phone") : "");
            UserInformation.getUserData().setCreatedAt(user.has("created_at") && user.get("created_at") != JSONObject.NULL ? user.getString("created_at") : "");
            UserInformation.getUserData().setScore(user.has("score") && user.get("score") != JSONObject.NULL ? user.getInt("score") : 0);
            UserInformation.getUserData().setAcceptNews(user.has("acceptNews") && user.get("acceptNews") != JSONObject.NULL ? user.getInt("acceptNews") : 0);
            UserInformation.getUserData().setAge(user.has("age") && user.get("age") != JSONObject.NULL ? user.getInt("age") : 0);
            UserInformation.getUserData().setCoins(user.has("coins") && user.get("coins") != JSONObject.NULL ? user.getInt("coins") : 0);
            // The rank is looked up under "Rank" first and only then under "rank". For example,
            // {"Rank": 3, "rank": 9} gives 3, {"rank": 9} gives 9, and neither key, or both null,
            // gives 0.
            UserInformation.getUserData().setRank(user.has("Rank") && user.get("Rank") != JSONObject.NULL ? user.getInt("Rank") : user.has("rank") && user.get("rank") != JSONObject.NULL ? user.getInt("rank") : 0);
            UserInformation.getUserData().setImage(user.has("image") && user.get("image") != JSONObject.NULL ? user.getString("image") : "");
            // The birth date is read from the key "dn" and stored as the raw string, with no date
            // parsing here.
            UserInformation.getUserData().setBirthDate(user.has("dn") && user.get("dn") != JSONObject.NULL ? user.getString("dn") : "");
            UserInformation.getUserData().setIdCitizenship(user.has("idCitizenship") && user.get("idCitizenship") != JSONObject.NULL ? user.getInt("idCitizenship") : 0);
            UserInformation.getUserData().setSexo(user.has("sexo") && user.get("sexo") != JSONObject.NULL ? user.getString("sexo") : "");
            // Reached only when every field above was read without a JSONException.
            sucess = true;
        } catch (JSONException e) {
            UTILS.DebugLog(TAG, e);
        }

        UTILS.DebugLog(TAG, "Parser Current User " + (sucess ? "SUCESSFUL!" : "FAILED!"));

        return sucess;
    }

    /**
     * Applies the shorter reply for a newly created user. Only id, nickname, rank and token are
     * written, so every other field of the shared user object keeps the value it already had.
     */
    public static boolean parseNewUser(JSONObject user) {
        boolean sucess = false;
        try {
            UserInformation.getUserData().setId(user.has("id") && user.get("id") != JSONObject.NULL ? user.getInt("id") : 0);
            UserInformation.getUserData().setNickname(user.has("nickname") && user.get("nickname") != JSONObject.NULL ? user.getString("nickname") : "");
            // Same two-key rank lookup as in parseCurrentUser: "Rank" wins over "rank", and the
            // rank is 0 when neither holds a value.
            UserInformation.getUserData().setRank(user.has("Rank") && user.get("Rank") != JSONObject.NULL ? user.getInt("Rank") : user.has("rank") && user.get("rank") != JSONObject.NULL ? user.getInt("rank") : 0);
            UserInformation.getUserData().setToken(user.has("token") && user.get("token") != JSONObject.NULL ? user.getString("token") : "");
            sucess = true;
        } catch (JSONException e) {
            UTILS.DebugLog(TAG, e);
        }

        UTILS.DebugLog(TAG, "Parser New User " + (sucess ? "SUCESSFUL!" : "FAILED!"));

        return sucess;
    }

    /**
     * Rebuilds the shared ranking list from the array, with one RankData per entry, in the array's
     * order.
     */
    public static boolean parseRank(JSONArray rankList) {
        boolean success = false;
        // The list is emptied before the try block. A failure on entry k leaves the list holding
        // only entries 0 through k-1, and the method returns false.
        RankInformation.getRankDataList().clear();
        try {
            for (int i = 0; i < rankList.length(); i++) {
                RankData rankData = new RankData();
                JSONObject rank = rankList.getJSONObject(i);
                if (rank != JSONObject.NULL) {
                    rankData.setImageClub(rank.has("ImageClub") && rank.get("ImageClub") != JSONObject.NULL ? rank.getString("ImageClub") : "");
                    rankData.setImageUser(rank.has("ImageUser") && rank.get("ImageUser") != JSONObject.NULL ? rank.getString("ImageUser") : "");
                    rankData.setUserId(rank.has("UserId") && rank.get("UserId") != JSONObject.NULL ? rank.getInt("UserId") : 0);
                    rankData.setPoints(rank.has("Points") && rank.get("Points") != JSONObject.NULL ? rank.getInt("Points") : 0);
                    rankData.setName(rank.has("Name") && rank.get("Name") != JSONObject.NULL ? rank.getString("Name") : "");
                    // Same "Rank"-before-"rank" fallback as for the current user, applied to each
                    // ranking row.
                    rankData.setRank(rank.has("Rank") && rank.get("Rank") != JSONObject.NULL ? rank.getInt("Rank") : rank.has("rank") && rank.get("rank") != JSONObject.NULL ? rank.getInt("rank") : 0);
                    RankInformation.getRankDataList().add(rankData);
                }
            }

            success = true;
        } catch (JSONException e) {
            UTILS.DebugLog(TAG, e);
        }

        UTILS.DebugLog(TAG, "Parser Rank " + (success ? "SUCESSFUL!" : "FAILED!"));

        return success;
    }

    /**
     * Appends one SportData per entry to the shared sport list, taking the id from "id" and the
     * name from "esporte". The list is not cleared here, so entries from an earlier call stay and
     * the new ones are added after them.
     */
    public static boolean parseSportList(JSONArray sportList) {
        boolean success = false;
        try {
            for (int i = 0; i < sportList.length(); i++) {
                SportData sportData = new SportData();

                JSONObject sport = sportList.getJSONObject(i);
                if (sport != JSONObject.NULL) {
                    sportData.setId(sport.has("id") && sport.get("id") != JSONObject.NULL ? sport.getInt("id") : 0);
                    sportData.setNome(sport.has("esporte") && sport.get("esporte") != JSONObject.NULL ? sport.getString("esporte") : "");
                    SportInformation.getSportDataList().add(sportData);
                }
            }

            success = true;
        } catch (JSONException e) {
            UTILS.DebugLog(TAG, e);
        }

        UTILS.DebugLog(TAG, "Parser Sport List " + (success ? "SUCESSFUL!" : "FAILED!"));

        return success;
    }

    /**
     * Builds one round of the blur-guess game from the reply: the hints, the candidate players and
     * the URL of the image to show. Returns null when any read throws a JSONException.
     */
    public static BlurGameData parseBlurGame(JSONObject json) {
        boolean success = false;
        BlurGameData blurGameData = new BlurGameData();
        try {
            blurGameData.setId(json.has("id") && json.get("id") != JSONObject.NULL ? json.getInt("id") : 0);
            blurGameData.setTempo(json.has("Tempo") && json.get("Tempo") != JSONObject.NULL ? json.getInt("Tempo") : 0);

            // "Dicas" is read without the has/NULL guard, so a reply without it, or with a null or
            // non-object value, throws and the method returns null. Each hint value is collected
            // in the iterator's key order, and the keys themselves are dropped.
            Iterator<String> iter = json.getJSONObject("Dicas").keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String dica = json.getJSONObject("Dicas").getString(key);
                blurGameData.getDicas().add(dica);
            }

            // Stays 0 if no player is flagged correct, and 0 then becomes the id in the image URL.
            int idCorrectPlayer = 0;
            if (json.has("Players") && json.get("Players") != JSONObject.NULL) {
                JSONArray players = json.getJSONArray("Players");
                int iLen = players.length();
                for (int i = 0; i < iLen; i++) {
                    BlurGameData.BlurPlayer blurPlayer = blurGameData.new BlurPlayer();
                    JSONObject player = players.getJSONObject(i);
                    if (player != JSONObject.NULL) {
                        blurPlayer.setId(player.has("id") && player.get("id") != JSONObject.NULL ? player.getInt("id") : 0);
                        blurPlayer.setNome(player.has("nome") && player.get("nome") != JSONObject.NULL ? player.getString("nome") : "");
                        // "correta" arrives as an integer flag and is turned into a boolean by
                        // UTILS.toBool.
                        blurPlayer.setCorreta(player.has("correta") && player.get("correta") != JSONObject.NULL ? UTILS.toBool(player.getInt("correta")) : false);

                        blurGameData.getPlayers().add(blurPlayer);

                        // When several players are flagged correct, each later one overwrites the
                        // id, so the last flagged player in array order decides the image.
                        if (blurPlayer.isCorreta())
                            idCorrectPlayer = blurPlayer.getId();

                    }
                }
            }

            // The image URL carries only the correct player's id as its query parameter. For
            // example, a correct player with id 42 gives "getGameImg?id=42" appended to the API
            // base path.
            blurGameData.setUrl("http://app-server.example/api/v1/" + String.format("getGameImg?id=%s", idCorrectPlayer));

            // Shuffling happens after the correct id was captured, so reordering the list does not
            // change which image the URL points at. Callers see the players in the shuffled order.
            Collections.shuffle(blurGameData.getPlayers());
            Collections.shuffle(blurGameData.getPlayers());
            success = true;

        } catch (JSONException e) {
            // On failure the partly built object is dropped and null is returned instead.
            blurGameData = null;
            UTILS.DebugLog(TAG, e);
        }

        UTILS.DebugLog(TAG, "Parse Blur Game " + (success ? "SUCESSFUL!" : "FAILED!"));

        return blurGameData;
    }

    /**
     * Builds the match splash data: an id from "idMatchSplash" plus one HomeComparatorData per
     * entry of the "Matches" object, each parsed by parseHomeComparator.
     */
    public static MatchSplashData parseMatchSplash(JSONObject json) {
        boolean success = false;
        MatchSplashData data = new MatchSplashData();
        try {
            data.setId(json.has("idMatchSplash") && json.get("idMatchSplash") != JSONObject.NULL ? json.getInt("idMatchSplash") : 0);
            // When "Matches" is absent or null, the method still returns the object with just its
            // id and an empty match list. success stays false, which only changes the log line.
            if (json.has("Matches") && json.get("Matches") != JSONObject.NULL) {
                JSONObject JSONMatches = json.getJSONObject("Matches");

                Iterator<String> iter = JSONMatches.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    // Every value under "Matches" must be a JSON object. Any other value throws,
                    // and the whole splash result becomes null.
                    JSONObject value = JSONMatches.getJSONObject(key);
                    // parseHomeComparator returns null on its own failure, and that null is added
                    // to the list as it is, so callers of getMatches may meet null entries.
                    data.getMatches().add(parseHomeComparator(value));
                }

                success = true;
            }
        } catch (JSONException e) {
            data = null;
            success = false;
            UTILS.DebugLog(TAG, e);
        }

        UTILS.DebugLog(TAG, "Parse Match Splash " + (success ? "SUCESSFUL!" : "FAILED!"));

        return data;
    }

    /**
     * Reads a two-player comparison from an object whose values are player objects. The first key
     * returned by the iterator fills the P1 fields and every later key fills the P2 fields.
     */
    public static HomeComparatorData parseHomeComparator(JSONObject json) {
        boolean success = false;
        HomeComparatorData homeComparatorData = new HomeComparatorData();
        try {
            Iterator<String> iter = json.keys();
            int i = 0;
            while (iter.hasNext()) {
                String key = iter.next();
                JSONObject homePlayers = json.getJSONObject(key);
                if (json != JSONObject.NULL) {
                    // i becomes 1 after the first player and never increases again. With three
                    // entries, the second entry's P2 values are overwritten by the third. With one
                    // entry, the P2 fields are left unset by this method.
                    if (i == 0) {
                        homeComparatorData.setIdP1(homePlayers.has("id") && homePlayers.get("id") != JSONObject.NULL ? homePlayers.getInt("id") : 0);
                        homeComparatorData.setNameP1(homePlayers.has("name") && homePlayers.get("name") != JSONObject.NULL ? homePlayers.getString("name") : "");
                        homeComparatorData.setImageP1(homePlayers.has("image") && homePlayers.get("image") != JSONObject.NULL ? homePlayers.getString("image") : "");
                        // "index" is read as a double and narrowed to float, as is the P2 index
                        // below.
                        homeComparatorData.setIndexP1(homePlayers.has("index") && homePlayers.get("index") != JSONObject.NULL ? (float) homePlayers.getDouble("index") : 0f);
                        i++;
                    } else {
                        homeComparatorData.setIdP2(homePlayers.has("id") && homePlayers.get("id") != JSONObject.NULL ? homePlayers.getInt("id") : 0);
                        homeComparatorData.setNameP2(homePlayers.has("name") && homePlayers.get("name") != JSONObject.NULL ? homePlayers.getString("name") : "");
                        homeComparatorData.setImageP2(homePlayers.has("image") && homePlayers.get("image") != JSONObject.NULL ? homePlayers.getString("image") : "");
                        homeComparatorData.setIndexP2(homePlayers.has("index") && homePlayers.get("index") != JSONObject.NULL ? (float) homePlayers.getDouble("index") : 0f);
                    }
                }
            }
            success = true;
        } catch (JSONException e) {
            // Any JSONException, including a value that is not an object, makes the method return
            // null rather than a half-filled comparison.
            homeComparatorData = null;
            success = false;
            UTILS.DebugLog(TAG, e);
        }

        UTILS.DebugLog(TAG, "Parse Home Comparator" + (success ? "SUCESSFUL!" : "FAILED!"));

        return homeComparatorData;
    }

    /**
     * Parses the countries for one sport into a fresh list of SportData, taking the id from "id"
     * and the name from "country", and attaches that list as the sport's sub-items.
     */
    public static boolean parseSportListCountry(SportData sportData, JSONArray countriesList) {
        boolean success = false;
        List<SportData> countries = new ArrayList<>();
        try {
            for (int i = 0; i < countriesList.length(); i++) {
                SportData country = new SportData();

                JSONObject JSONCountry = countriesList.getJSONObject(i);
                if (JSONCountry != JSONObject.NULL) {
                    country.setId(JSONCountry.has("id") && JSONCountry.get("id") != JSONObject.NULL ? JSONCountry.getInt("id") : 0);
                    country.setNome(JSONCountry.has("country") && JSONCountry.get("country") != JSONObject.NULL ? JSONCountry.getString("country") : "");
                    countries.add(country);
                }
            }

            // The sub-items are replaced only after the whole array parsed, so on failure the
            // sport keeps its previous sub-item list.
            sportData.setSubItems(countries);
            success = true;
        } catch (JSONException e) {
            UTILS.DebugLog(TAG, e);
        }

        UTILS.DebugLog(TAG, "Parser Sport List Country" + (success ? "SUCESSFUL!" : "FAILED!"));

        return success;
    }

    /**
     * Parses the clubs or players under one country and attaches them as the country's sub-items.
     * An entry is treated as a club when it has "idClub" and as a player when it has "idPlayer".
     */
    public static boolean parseSportListCountryExpand(SportData countryData, JSONArray countryPlayersOrClubs) {
        boolean success = false;
        List<SportData> players = new ArrayList<>();
        try {
            for (int j = 0; j < countryPlayersOrClubs.length(); j++) {
                SportData player = new SportData();

                JSONObject JSONPlayer = countryPlayersOrClubs.getJSONObject(j);

                if (JSONPlayer != JSONObject.NULL) {
                    // "idClub" is checked first, so an entry carrying both keys is treated as a
                    // club. An entry with neither key keeps whatever id and player flag a new
                    // SportData starts with.
                    if (JSONPlayer.has("idClub")) {
                        player.setId(JSONPlayer.get("idClub") != JSONObject.NULL ? JSONPlayer.getInt("idClub") : 0);
                        player.setIsPlayer(false);
                    } else if (JSONPlayer.has("idPlayer")) {
                        player.setId(JSONPlayer.get("idPlayer") != JSONObject.NULL ? JSONPlayer.getInt("idPlayer") : 0);
                        player.setIsPlayer(true);
                    }

                    player.setNome(JSONPlayer.has("nickname") && JSONPlayer.get("nickname") != JSONObject.NULL ? JSONPlayer.getString("nickname") : "");
                    // "fav" arrives as an integer flag and becomes the item's selected state.
                    player.setIsSelected(JSONPlayer.has("fav") && JSONPlayer.get("fav") != JSONObject.NULL ? UTILS.toBool(JSONPlayer.getInt("fav")) : false);
                    players.add(player);
                }
            }

            // As in parseSportListCountry, the old sub-items are replaced only once the whole
            // array parsed.
            countryData.setSubItems(players);

            success = true;
        } catch (JSONException e) {
            UTILS.DebugLog(TAG, e);
        }

        UTILS.DebugLog(TAG, "Parser Sport List Country" + (success ? "SUCESSFUL!" : "FAILED!"));

        return success;
    }

    /**
     * Rebuilds the shared list of the user's sports, with the name, display color, icon and
     * favourite flag for each.
     */
    public static boolean parseCurrentUserSports(Context context, JSONArray jSportList) {
        boolean success = false;
        // The list is cleared before parsing, so a failure mid-array leaves a shortened list and
        // the method returns false.
        UserSportsInformation.getUserSportsDataList().clear();
        try {
            int iLen = jSportList.length();
            for (int i = 0; i < iLen; i++) {
                UserSportsData sportData = new UserSportsData();
                JSONObject sport = jSportList.getJSONObject(i);
                sportData.setId(sport.has("id") && sport.get("id") != JSONObject.NULL ? sport.getInt("id") : 0);
                sportData.setEsporte(sport.has("esporte") && sport.get("esporte") != JSONObject.NULL ? sport.getString("esporte") : "");
                // The color arrives as hex digits without the leading '#': "1E88E5", for example,
                // becomes Color.parseColor("#1E88E5"). A missing or null color falls back to the
                // fully transparent color resource. Color.parseColor throws
                // IllegalArgumentException for text it cannot read, and that exception is not
                // caught here.
                sportData.setColor(sport.has("color") && sport.get("color") != JSONObject.NULL ? Color.parseColor("#" + sport.getString("color")) : ContextCompat.getColor(context, R.color.colorFullTransparent));
                sportData.setIcon(sport.has("icon") && sport.get("icon") != JSONObject.NULL ? sport.getString("icon") : "");
                sportData.setFav(sport.has("fav") && sport.get("fav") != JSONObject.NULL ? UTILS.toBool(sport.getInt("fav")) : false);
                UserSportsInformation.getUserSportsDataList().add(sportData);
            }

            success = true;
        } catch (JSONException e) {
            UTILS.DebugLog(TAG, e);
        }

        UTILS.DebugLog(TAG, "Parser Current User Sports" + (success ? "SUCESSFUL!" : "FAILED!"));

        return success;
    }

    /**
     * Rebuilds the shared list of headline news for the home screen, with the id, image and title
     * of each entry.
     */
    public static boolean parseNewsHome(JSONArray JSONNewsHome) {
        boolean success = false;
        try {
            int iLen = JSONNewsHome.length();

            // The list is cleared inside the try, after the length is read. A failure later leaves
            // the list holding only the entries parsed so far.
            NewsInformation.getNewsHomeDataList().clear();

            for (int i = 0; i < iLen; i++) {
                JSONObject JSONNews = JSONNewsHome.getJSONObject(i);
                NewsHomeData newsHomeData = new NewsHomeData();
                newsHomeData.setIdNoticia(JSONNews.has("idNoticia") && JSONNews.get("idNoticia") != JSONObject.NULL ? JSONNews.getInt("idNoticia") : 0);
                newsHomeData.setImage(JSONNews.has("image") && JSONNews.get("image") != JSONObject.NULL ? JSONNews.getString("image") : "");
                newsHomeData.setTitulo(JSONNews.has("titulo") && JSONNews.get("titulo") != JSONObject.NULL ? JSONNews.getString("titulo") : "");
                NewsInformation.getNewsHomeDataList().add(newsHomeData);
            }

            success = true;
        } catch (JSONException e) {
            UTILS.DebugLog(TAG, e);
        } catch (Throwable e) {
            UTILS.DebugLog(TAG, e);
        }

        UTILS.DebugLog(TAG, "Parse News Home" + (success ? "SUCESSFUL!" : "FAILED!"));

        return success;
    }

    /**
     * Rebuilds the shared list of news groups, with the id, the name and the two integer counts
     * "noticias" and "qn" for each.
     */
    public static boolean parseNewsGroup(JSONArray JSONNewsGroup) {
        boolean success = false;
        try {
            int iLen = JSONNewsGroup.length();
            NewsInformation.getNewsGroupDataList().clear();
            for (int i = 0; i < iLen; i++) {
                JSONObject JSONGroup = JSONNewsGroup.getJSONObject(i);
                NewsGroupData newsGroupData = new NewsGroupData();
                newsGroupData.setIdGrupo(JSONGroup.has("idGrupo") && JSONGroup.get("idGrupo") != JSONObject.NULL ? JSONGroup.getInt("idGrupo") : 0);
                newsGroupData.setGrupo(JSONGroup.has("grupo") && JSONGroup.get("grupo") != JSONObject.NULL ? JSONGroup.getString("grupo") : "");
                newsGroupData.setNoticias(JSONGroup.has("noticias") && JSONGroup.get("noticias") != JSONObject.NULL ? JSONGroup.getInt("noticias") : 0);
                newsGroupData.setQn(JSONGroup.has("qn") && JSONGroup.get("qn") != JSONObject.NULL ? JSONGroup.getInt("qn") : 0);
                NewsInformation.getNewsGroupDataList().add(newsGroupData);
            }

            success = true;
        } catch (JSONException e) {
            UTILS.DebugLog(TAG, e);
        }

        UTILS.DebugLog(TAG, "Parser News Group" + (success ? "SUCESSFUL!" : "FAILED!"));

        return success;
    }

    /**
     * Uses the same field mapping as parseNewsGroup, but fills a new array that is returned
     * without touching the shared group list.
     */
    public static NewsGroupData[] parseNewsGroupForUpdate(JSONArray JSONNewsGroup) {
        NewsGroupData[] list = null;
        boolean success = false;
        try {
            int iLen = JSONNewsGroup.length();
            // The array is sized from the input up front. An empty input array, for example, gives
            // a zero-length array, which still counts as success.
            list = new NewsGroupData[iLen];
            for (int i = 0; i < iLen; i++) {
                JSONObject JSONGroup = JSONNewsGroup.getJSONObject(i);
                list[i] = new NewsGroupData();
                list[i].setIdGrupo(JSONGroup.has("idGrupo") && JSONGroup.get("idGrupo") != JSONObject.NULL ? JSONGroup.getInt("idGrupo") : 0);
                list[i].setGrupo(JSONGroup.has("grupo") && JSONGroup.get("grupo") != JSONObject.NULL ? JSONGroup.getString("grupo") : "");
                list[i].setNoticias(JSONGroup.has("noticias") && JSONGroup.get("noticias") != JSONObject.NULL ? JSONGroup.getInt("noticias") : 0);
                list[i].setQn(JSONGroup.has("qn") && JSONGroup.get("qn") != JSONObject.NULL ? JSONGroup.getInt("qn") : 0);
            }

            success = true;
        } catch (JSONException e) {
            UTILS.DebugLog(TAG, e);
        }

        UTILS.DebugLog(TAG, "Parse News Group for Update" + (success ? "SUCESSFUL!" : "FAILED!"));

        // On failure the partly filled array is discarded and null is returned.
        return !success ? null : list;
    }

    /**
     * Replaces the news list of the given group with the items from the array. Each item gets an
     * id, a date-time string, a title and an image name, plus a preview bitmap for non-image
     * media.
     */
    public static boolean parseNewsGroupExpand(NewsGroupData newsGroupData, JSONArray JSONGroups) {
        boolean success = false;
        try {

            int iLen = JSONGroups.length();
            // The group's old items are cleared first, so on failure the group holds only the
            // items read before the error.
            newsGroupData.getNewsList().clear();
            for (int j = 0; j < iLen; j++) {
                JSONObject JSONGroupsExpand = JSONGroups.getJSONObject(j);
                NewsGroupExpandData groupExpand = new NewsGroupExpandData();
                groupExpand.setIdNoticia(JSONGroupsExpand.has("idNoticia") && JSONGroupsExpand.get("idNoticia") != JSONObject.NULL ? JSONGroupsExpand.getInt("idNoticia") : 0);
                groupExpand.setDataHora(JSONGroupsExpand.has("dataHora") && JSONGroupsExpand.get("dataHora") != JSONObject.NULL ? JSONGroupsExpand.getString("dataHora") : "");
                groupExpand.setTitulo(JSONGroupsExpand.has("titulo") && JSONGroupsExpand.get("titulo") != JSONObject.NULL ? JSONGroupsExpand.getString("titulo") : "");
                groupExpand.setImage(JSONGroupsExpand.has("image") && JSONGroupsExpand.get("image") != JSONObject.NULL ? JSONGroupsExpand.getString("image") : "");
                // A bitmap is set only when the image name is non-empty and UTILS.isImage reports
                // it is not an image. In that case the name is appended to the content image path,
                // and the result of UTILS.retriveVideoFrameFromVideo for that path is stored.
                // Image files and empty names get null.
                groupExpand.setImageBitmap(groupExpand.getImage().length() > 0 && !UTILS.isImage(groupExpand.getImage()) ? UTILS.retriveVideoFrameFromVideo("http://app-server.example/Content/images/" + groupExpand.getImage()) : null);
                newsGroupData.getNewsList().add(groupExpand);
            }

            success = true;
        } catch (JSONException e) {
            UTILS.DebugLog(TAG, e);
        } catch (Throwable e) {
            UTILS.DebugLog(TAG, e);
        }

        UTILS.DebugLog(TAG, "Parser News Group Expand " + (success ? "SUCESSFUL!" : "FAILED!"));

        return success;
    }

    /**
     * Reads a single news article and returns null when any field read throws.
     */
    public static NewsData parseNews(JSONObject JSONNews) {
        boolean success = false;
        NewsData newsData = new NewsData();
        try {
            newsData.setId(JSONNews.has("idNoticia") && JSONNews.get("idNoticia") != JSONObject.NULL ? JSONNews.getInt("idNoticia") : 0);
            newsData.setDataHora(JSONNews.has("dataHora") && JSONNews.get("dataHora") != JSONObject.NULL ? JSONNews.getString("dataHora") : "");
            newsData.setTitulo(JSONNews.has("titulo") && JSONNews.get("titulo") != JSONObject.NULL ? JSONNews.getString("titulo") : "");
            newsData.setImage(JSONNews.has("image") && JSONNews.get("image") != JSONObject.NULL ? JSONNews.getString("image") : "");
            newsData.setTexto(JSONNews.has("texto") && JSONNews.get("texto") != JSONObject.NULL ? JSONNews.getString("texto") : "");
            // The like state takes three values: "curtiu" equal to 1 gives 1, any other number
            // gives 2, and a missing or null key gives 0. For example, "curtiu": 0 gives 2.
            newsData.setState(JSONNews.has("curtiu") && JSONNews.get("curtiu") != JSONObject.NULL ? JSONNews.getInt("curtiu") == 1 ? 1 : 2 : 0);

            success = true;
        } catch (JSONException e) {
            UTILS.DebugLog(TAG, e);
        }
        UTILS.DebugLog(TAG, "Parse News " + (success ? "SUCESSFUL!" : "FAILED!"));
        return !success ? null : newsData;
    }

    /**
     * Reads the two players of a random match into a two-element array. The input must hold
     * exactly two entries; otherwise null is returned without reading anything.
     */
    public static PlayersData[] parseRandomMatchPlayers(JSONArray matchPlayers) {
        boolean success = false;
        PlayersData[] players = new PlayersData[2];
        try {
            // Any length other than 2, including 0, skips the loop and leaves success false.
            if (matchPlayers.length() == 2) {
                for (int i = 0; i < 2; i++) {
                    JSONObject JSONMatchPlayers = matchPlayers.getJSONObject(i);
                    players[i] = new PlayersData();
                    players[i].setId(JSONMatchPlayers.has("id") && JSONMatchPlayers.get("id") != JSONObject.NULL ? JSONMatchPlayers.getInt("id") : 0);
                    players[i].setName(JSONMatchPlayers.has("name") && JSONMatchPlayers.get("name") != JSONObject.NULL ? JSONMatchPlayers.getString("name") : "");
                    players[i].setImage(JSONMatchPlayers.has("image") && JSONMatchPlayers.get("image") != JSONObject.NULL ? JSONMatchPlayers.getString("image") : "");
                    players[i].setFav(JSONMatchPlayers.has("fav") && JSONMatchPlayers.get("fav") != JSONObject.NULL ? UTILS.toBool(JSONMatchPlayers.getInt("fav")) : false);
                    // The image counts as a URL when, ignoring case, it starts with "http" or
                    // "www". For example, a name beginning "Http" gives true and "player.png"
                    // gives false.
                    players[i].setImageComesFromUrl(players[i].getImage().toLowerCase().startsWith("http") || players[i].getImage().toLowerCase().startsWith("www"));
                }

                success = true;
            }
        } catch (JSONException e) {
            UTILS.DebugLog(TAG, e);
        }
        UTILS.DebugLog(TAG, "Parser Random Match Players " + (success ? "SUCESSFUL!" : "FAILED!"));
        return !success ? null : players;
    }

    /**
     * Rebuilds the shared player list. Besides id, name, image and favourite flag, each player
     * gets an accent-free name and two lowercase comparison keys.
     */
    public static boolean parsePlayers(JSONArray JSONPlayers) {
        boolean success = false;
        try {
            // An empty array returns false and leaves the existing player list unchanged, because
            // the list is cleared only when there is something to parse.
            if (JSONPlayers.length() > 0) {
                PlayersInformation.getPlayersDataList().clear();
                int iLen = JSONPlayers.length();
                for (int i = 0; i < iLen; i++) {
                    JSONObject JSONPlayer = JSONPlayers.getJSONObject(i);
                    PlayersData playerData = new PlayersData();
                    playerData.setId(JSONPlayer.has("id") && JSONPlayer.get("id") != JSONObject.NULL ? JSONPlayer.getInt("id") : 0);
                    playerData.setName(JSONPlayer.has("nickname") && JSONPlayer.get("nickname") != JSONObject.NULL ? JSONPlayer.getString("nickname") : "");
                    playerData.setImage(JSONPlayer.has("image") && JSONPlayer.get("image") != JSONObject.NULL ? JSONPlayer.getString("image") : "");
                    playerData.setFav(JSONPlayer.has("fav") && JSONPlayer.get("fav") != JSONObject.NULL ? UTILS.toBool(JSONPlayer.getInt("fav")) : false);
                    playerData.setImageComesFromUrl(playerData.getImage().toLowerCase().startsWith("http") || playerData.getImage().toLowerCase().startsWith("www"));
                    // NFD splits accented letters into a base letter plus combining marks, and the
                    // regex then removes every non-ASCII character. For example, "José" becomes
                    // "Jose". Characters with no ASCII base letter are removed entirely.
                    playerData.setNormalizedName(Normalizer.normalize(playerData.getName(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", ""));
                    // Both lowercase forms are stored. For "José", the official key is "josé" and
                    // the normalized key is "jose".
                    playerData.setComparableOfficial(playerData.getName().toLowerCase());
                    playerData.setComparableNormalized(playerData.getNormalizedName().toLowerCase());
                    PlayersInformation.getPlayersDataList().add(playerData);
                }

                success = true;
            }

        } catch (JSONException e) {
            UTILS.DebugLog(TAG, e);
        }

        UTILS.DebugLog(TAG, "Parser Players " + (success ? "SUCESSFUL!" : "FAILED!"));
        return success;
    }

    /**
     * Reads the result screen for both players of a match, including their ordered stat bars.
     * Requires exactly two entries, and returns null otherwise or on any JSONException.
     */
    public static PlayerResultData[] parseMatchResult(JSONArray playersResult) {
        boolean success = false;
        PlayerResultData[] results = new PlayerResultData[2];
        try {
            if (playersResult.length() == 2) {
                int iLen = playersResult.length();
                for (int i = 0; i < iLen; i++) {
                    JSONObject jResultPlayer = playersResult.getJSONObject(i);
                    // Each entry must wrap its data in a "Player" object. It is read without the
                    // guard, so a missing one fails the whole result.
                    JSONObject player = jResultPlayer.getJSONObject("Player");
                    results[i] = new PlayerResultData();
                    results[i].setId(player.has("id") && player.get("id") != JSONObject.NULL ? player.getInt("id") : 0);
                    results[i].setImage(player.has("img") && player.get("img") != JSONObject.NULL ? player.getString("img") : "");
                    results[i].setName(player.has("name") && player.get("name") != JSONObject.NULL ? player.getString("name") : "");
                    results[i].setChartTitle(player.has("charttitle") && player.get("charttitle") != JSONObject.NULL ? player.getString("charttitle") : "");
                    results[i].setPosition(player.has("pos") && player.get("pos") != JSONObject.NULL ? player.getString("pos") : "");
                    results[i].setCountry(player.has("country") && player.get("country") != JSONObject.NULL ? player.getString("country") : "");
                    // "pt" and "ps" are read as doubles and narrowed to float, for the total and
                    // per-sport percentages.
                    results[i].setPercentTotal(player.has("pt") && player.get("pt") != JSONObject.NULL ? (float) player.getDouble("pt") : 0f);
                    results[i].setPercentSport(player.has("ps") && player.get("ps") != JSONObject.NULL ? (float) player.getDouble("ps") : 0f);
                    results[i].setImageBestPlayer(player.has("mpe") && player.get("mpe") != JSONObject.NULL ? player.getString("mpe") : "");
                    results[i].setIndex(player.has("index") && player.get("index") != JSONObject.NULL ? (float) player.getDouble("index") : 0f);
                    results[i].setSportIcon(player.has("icon") && player.get("icon") != JSONObject.NULL ? player.getString("icon") : "");

                    // Bars are optional: without "Barras", the player's bar list is left unset by
                    // this method.
                    if (player.has("Barras") && player.get("Barras") != JSONObject.NULL) {
                        JSONObject barras = player.getJSONObject("Barras");
                        List<PlayerResultBarsData> bars = new ArrayList<>();
                        final Iterator<String> iter = barras.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            JSONObject barra = barras.getJSONObject(key);
                            PlayerResultBarsData barsData = new PlayerResultBarsData();

                            barsData.setTitle(barra.has("tit") && barra.get("tit") != JSONObject.NULL ? barra.getString("tit") : "");
                            // Unlike the other text fields, a missing bar text falls back to "-"
                            // rather than an empty string.
                            barsData.setTxt(barra.has("txt") && barra.get("txt") != JSONObject.NULL ? barra.getString("txt") : "-");
                            barsData.setMax(barra.has("max") && barra.get("max") != JSONObject.NULL ? (float) barra.getDouble("max") : 0f);
                            barsData.setCurrent(barra.has("pla") && barra.get("pla") != JSONObject.NULL ? (float) barra.getDouble("pla") : 0f);
                            barsData.setPosition(barra.has("pos") && barra.get("pos") != JSONObject.NULL ? barra.getInt("pos") : 0);
                            barsData.setDesc(barra.has("desc") && barra.get("desc") != JSONObject.NULL ? UTILS.toBool(barra.getInt("desc")) : false);
                            // Each bar's object key is its sort index, so keys must be integer
                            // strings. A key such as "a" makes Integer.parseInt throw
                            // NumberFormatException; the JSONException handler does not catch it,
                            // so it reaches the caller.
                            barsData.setIdx(Integer.parseInt(key));
                            // A bar with only a title is a header, and a bar with a title and
                            // "max" but no "pla" or "pos" is a text bar. For example,
                            // {"tit":"Attack"} is a header, {"tit":"Goals","max":10} is a text
                            // bar, and {"tit":"Goals","max":10,"pla":4} is neither. These tests
                            // use has() alone, so a key present with JSON null still counts.
                            barsData.setHeader(!barra.has("max") && !barra.has("pla") && !barra.has("pos") && barra.has("tit"));
                            barsData.setTxtBar(barra.has("max") && !barra.has("pla") && !barra.has("pos") && barra.has("tit"));

                            bars.add(barsData);
                        }

                        // The bars are sorted by their numeric key, since the key iterator decides
                        // the order they were added in. For example, keys "10", "2" and "1" end up
                        // as 1, 2, 10, whereas a string sort would give 1, 10, 2.
                        Collections.sort(bars, new Comparator<PlayerResultBarsData>() {
                            @Override
                            public int compare(PlayerResultBarsData t1, PlayerResultBarsData t2) {
                                return Double.compare(t1.getIdx(), t2.getIdx());
                            }
                        });

                        results[i].setBars(bars);
                    }

                }

                // Set only after both players parsed. The array sized to two at the start is then
                // returned as it is.
                success = true;

            }
        } catch (JSONException e) {
            UTILS.DebugLog(TAG, e);
        }
        UTILS.DebugLog(TAG, "Parse Players Results " + (success ? "SUCESSFUL!" : "FAILED!"));
        return !success ? null : results;
    }

    /**
     * Reads a question with its answers. Returns null when "respostas" is absent or null, or when
     * any read throws.
     */
    public static QuestionData parseQuestions(JSONObject JSONQuestion) {
        boolean success = false;
        QuestionData questionData = new QuestionData();
        try {
            questionData.setDilemmaId(JSONQuestion.has("idDilema") && JSONQuestion.get("idDilema") != JSONObject.NULL ? JSONQuestion.getInt("idDilema") : 0);

            questionData.setResearchId(JSONQuestion.has("idResearch") && JSONQuestion.get("idResearch") != JSONObject.NULL ? JSONQuestion.getInt("idResearch") : 0);
            questionData.setId(JSONQuestion.has("idQuestion") && JSONQuestion.get("idQuestion") != JSONObject.NULL ? JSONQuestion.getInt("idQuestion") : 0);
            questionData.setQuestion(JSONQuestion.has("question") && JSONQuestion.get("question") != JSONObject.NULL ? JSONQuestion.getString("question") : "");
            questionData.setIcon(JSONQuestion.has("icon") && JSONQuestion.get("icon") != JSONObject.NULL ? JSONQuestion.getString("icon") : "");
            // "bnd" arrives as an integer flag and is stored as the question's has-next flag.
            questionData.setHasNext(JSONQuestion.has("bnd") && JSONQuestion.get("bnd") != JSONObject.NULL ? UTILS.toBool(JSONQuestion.getInt("bnd")) : false);

            if (JSONQuestion.has("respostas") && JSONQuestion.get("respostas") != JSONObject.NULL) {
                JSONArray JSONAnswers = JSONQuestion.getJSONArray("respostas");
                int iLen = JSONAnswers.length();
                for (int i = 0; i < iLen; i++) {
                    JSONObject JSONAnswer = JSONAnswers.getJSONObject(i);
                    AnswerData answerData = new AnswerData();

                    // The answer id is taken from "idQC" when present, otherwise from "id",
                    // otherwise 0. For example, {"idQC":7,"id":3} gives 7.
                    answerData.setId(JSONAnswer.has("idQC") && JSONAnswer.get("idQC") != JSONObject.NULL ? JSONAnswer.getInt("idQC") : JSONAnswer.has("id") && JSONAnswer.get("id") != JSONObject.NULL ? JSONAnswer.getInt("id") : 0);
                    answerData.setAnswer(JSONAnswer.has("answer") && JSONAnswer.get("answer") != JSONObject.NULL ? JSONAnswer.getString("answer") : "");
                    answerData.setIsCorrect(JSONAnswer.has("c") && JSONAnswer.get("c") != JSONObject.NULL ? UTILS.toBool(JSONAnswer.getInt("c")) : false);

                    questionData.getRespostas().add(answerData);
                    // Each answer keeps a back-reference to its question, so the question and its
                    // answers point at each other.
                    answerData.setQuestionData(questionData);
                }

                // success is set only inside this branch, so a question without an answer list
                // counts as failed even if every other field was read.
                success = true;
            }

        } catch (JSONException e) {
            UTILS.DebugLog(TAG, e);
        }

        UTILS.DebugLog(TAG, "Parse Questions " + (success ? "SUCESSFUL!" : "FAILED!"));
        return !success ? null : questionData;
    }

    /**
     * Rebuilds the shared curiosity list, with the id, color, icon, question and answer of each
     * entry.
     */
    public static boolean parseCuriosity(Context context, JSONArray curiosities) {
        boolean success = false;

        CuriosityInformation.getCuriosityDataList().clear();

        try {
            int iLen = curiosities.length();
            for (int i = 0; i < iLen; i++) {
                JSONObject jsonCuriosity = curiosities.getJSONObject(i);
                CuriosityData data = new CuriosityData();

                data.setId(jsonCuriosity.has("id") && jsonCuriosity.get("id") != JSONObject.NULL ? jsonCuriosity.getInt("id") : 0);
                // Same hex color handling as in parseCurrentUserSports, but the fallback is the
                // white color resource.
                data.setColor(jsonCuriosity.has("color") && jsonCuriosity.get("color") != JSONObject.NULL ? Color.parseColor("#" + jsonCuriosity.getString("color")) : ContextCompat.getColor(context, R.color.colorWhite));
                data.setIcon(jsonCuriosity.has("icon") && jsonCuriosity.get("icon") != JSONObject.NULL ? jsonCuriosity.getString("icon") : "");
                data.setQuestion(jsonCuriosity.has("question") && jsonCuriosity.get("question") != JSONObject.NULL ? jsonCuriosity.getString("question") : "");
                data.setAnswer(jsonCuriosity.has("answer") && jsonCuriosity.get("answer") != JSONObject.NULL ? jsonCuriosity.getString("answer") : "");

                CuriosityInformation.getCuriosityDataList().add(data);
            }

            success = true;
        } catch (JSONException e) {
            UTILS.DebugLog(TAG, e);
        }

        UTILS.DebugLog(TAG, "Parse Curiosities: " + (success ? "SUCESSFUL!" : "FAILED!"));

        return success;
    }

    /**
     * Rebuilds the shared citizenship list of ids and country names. An empty array returns false
     * and leaves the current list as it was.
     */
    public static boolean parseCitizenships(JSONArray JSONCitizenships) {
        boolean success = false;

        try {
            if (JSONCitizenships.length() > 0) {
                CitizenshipInformation.getCitizenshipDataList().clear();
                int iLen = JSONCitizenships.length();
                for (int i = 0; i < iLen; i++) {
                    JSONObject JSONCitizenship = JSONCitizenships.getJSONObject(i);
                    CitizenshipData citizenshipData = new CitizenshipData();
                    citizenshipData.setId(JSONCitizenship.has("id") && JSONCitizenship.get("id") != JSONObject.NULL ? JSONCitizenship.getInt("id") : 0);
                    citizenshipData.setCountry(JSONCitizenship.has("country") && JSONCitizenship.get("country") != JSONObject.NULL ? JSONCitizenship.getString("country") : "");
                    CitizenshipInformation.getCitizenshipDataList().add(citizenshipData);
                }

                success = true;
            }
        } catch (JSONException e) {
            UTILS.DebugLog(TAG, e);
        }

        UTILS.DebugLog(TAG, "Parse Citizenships " + (success ? "SUCESSFUL!" : "FAILED!"));

        return success;
    }

    /**
     * Reads world map markers into a new array sized to the input. Each marker holds a country id,
     * a nickname, an image and a position.
     */
    public static WorldMapMarkerData[] parseWorldMapMarkers(JSONArray markerList) {
        boolean success = false;
        WorldMapMarkerData[] markers = null;

        try {

            int iLen = markerList.length();
            // An empty input gives a zero-length array, which is still a success.
            markers = new WorldMapMarkerData[iLen];
            for (int i = 0; i < iLen; i++) {
                JSONObject json = markerList.getJSONObject(i);
                markers[i] = new WorldMapMarkerData();
                markers[i].setIdCountry(json.has("idCountry") && json.get("idCountry") != JSONObject.NULL ? json.getInt("idCountry") : 0);
                markers[i].setNickname(json.has("nickname") && json.get("nickname") != JSONObject.NULL ? json.getString("nickname") : "");
                markers[i].setImage(json.has("image") && json.get("image") != JSONObject.NULL ? json.getString("image") : "");
                // Latitude and longitude arrive as doubles and are narrowed to float, which keeps
                // about seven significant digits.
                markers[i].setLatitude(json.has("latitude") && json.get("latitude") != JSONObject.NULL ? (float) json.getDouble("latitude") : 0f);
                markers[i].setLongitude(json.has("longitude") && json.get("longitude") != JSONObject.NULL ? (float) json.getDouble("longitude") : 0f);
            }

            success = true;

        } catch (JSONException e) {
            UTILS.DebugLog(TAG, e);
        }

        UTILS.DebugLog(TAG, "Parse WorldMapMarkers " + (success ? "SUCESSFUL!" : "FAILED!"));

        return !success ? null : markers;
    }

    /**
     * Reads the players listed for a world map spot into a new array. Only the name, the image and
     * the URL flag are set, so the id and favourite flag keep a new PlayersData's initial values.
     */
    public static PlayersData[] parseWorldMapPlayersList(JSONArray playersList) {
        PlayersData[] pListData = null;
        boolean success = false;

        try {

            int iLen = playersList.length();
            pListData = new PlayersData[iLen];
            for (int i = 0; i < iLen; i++) {
                JSONObject json = playersList.getJSONObject(i);
                pListData[i] = new PlayersData();
                pListData[i].setName(json.has("nickname") && json.get("nickname") != JSONObject.NULL ? json.getString("nickname") : "");
                pListData[i].setImage(json.has("image") && json.get("image") != JSONObject.NULL ? json.getString("image") : "");
                // Same case-insensitive "http"/"www" prefix test as in parseRandomMatchPlayers.
                pListData[i].setImageComesFromUrl(pListData[i].getImage().toLowerCase().startsWith("http") || pListData[i].getImage().toLowerCase().startsWith("www"));
            }

            success = true;
        } catch (JSONException e) {
            UTILS.DebugLog(TAG, e);
        }

        UTILS.DebugLog(TAG, "Parse World Map Players " + (success ? "SUCESSFUL!" : "FAILED!"));

        return !success ? null : pListData;
    }

    /**
     * Rebuilds the shared fan ranking list, then gives every entry its share of the total score as
     * a percentage.
     */
    public static boolean parseFansHits(JSONArray JSONFansHits) {
        boolean success = false;

        // The list is cleared before the try, so even a failing call leaves it emptied of the old
        // data.
        FansHitsInformation.getFansHitsDataList().clear();

        try {

            int iLen = JSONFansHits.length();

            for (int i = 0; i < iLen; i++) {
                FansHitsData data = new FansHitsData();
                JSONObject json = JSONFansHits.getJSONObject(i);
                if (json != JSONObject.NULL) {
                    data.setImg(json.has("img") && json.get("img") != JSONObject.NULL ? json.getString("img") : "");
                    data.setName(json.has("name") && json.get("name") != JSONObject.NULL ? json.getString("name") : "");
                    data.setScore(json.has("score") && json.get("score") != JSONObject.NULL ? json.getDouble("score") : 0.0);
                    FansHitsInformation.getFansHitsDataList().add(data);
                }
            }

            // The percentage pass is a second loop, run after every entry has been added, and
            // reads FansHitsInformation.getTotalScore for each entry. For example, a score of 25
            // with a total of 200 gives 25 * 100 / 200 = 12.5, which is then passed through
            // UTILS.Clamp with the bounds 0.0 and 100.0.
            for (int i = 0; i < iLen; i++) {
                FansHitsInformation.getFansHitsDataList().get(i).setPercent(UTILS.Clamp(0.0, 100.0, (FansHitsInformation.getFansHitsDataList().get(i).getScore() * 100.0) / FansHitsInformation.getTotalScore()));
            }

            success = true;
        } catch (JSONException e) {
            UTILS.DebugLog(TAG, e);
        }

        UTILS.DebugLog(TAG, "Parse Fans Hits " + (success ? "SUCESSFUL!" : "FAILED!"));

        return success;
    }

    /**
     * Reads the user's profile counters into a new ProfileData, using the short keys "BR", "al",
     * "MM" and "in" plus "coins". Returns null on any read failure.
     */
    public static ProfileData parseProfile(JSONObject json) {
        boolean success = false;
        ProfileData profileData = new ProfileData();
        try {
            profileData.setBonusRound(json.has("BR") && json.get("BR") != JSONObject.NULL ? json.getInt("BR") : 0);
            profileData.setRandomMatch(json.has("al") && json.get("al") != JSONObject.NULL ? json.getInt("al") : 0);
            profileData.setPlayoffs(json.has("MM") && json.get("MM") != JSONObject.NULL ? json.getInt("MM") : 0);
            profileData.setInteractions(json.has("in") && json.get("in") != JSONObject.NULL ? json.getInt("in") : 0);
            profileData.setCoins(json.has("coins") && json.get("coins") != JSONObject.NULL ? json.getInt("coins") : 0);

            success = true;
        } catch (JSONException e) {
            UTILS.DebugLog(TAG, e);
        }

        UTILS.DebugLog(TAG, "Parse Profile " + (success ? "SUCESSFUL!" : "FAILED!"));

        return !success ? null : profileData;
    }

    /**
     * Refreshes only the score, coins and rank of the shared user object. The rank is read only
     * from lowercase "rank", so a reply that uses "Rank" sets it to 0.
     */
    public static boolean parseUserInfo(JSONObject json) {
        boolean success = false;
        try {
            UserInformation.getUserData().setScore(json.has("score") && json.get("score") != JSONObject.NULL ? json.getInt("score") : 0);
            UserInformation.getUserData().setCoins(json.has("coins") && json.get("coins") != JSONObject.NULL ? json.getInt("coins") : 0);
            UserInformation.getUserData().setRank(json.has("rank") && json.get("rank") != JSONObject.NULL ? json.getInt("rank") : 0);
            success = true;
        } catch (JSONException e) {
            UTILS.DebugLog(TAG, e);
        }

        UTILS.DebugLog(TAG, "Parse User Info " + (success ? "SUCESSFUL!" : "FAILED!"));

        return success;
    }

    /**
     * Reads answer tallies for a research question into a new array. Each entry pairs an answer id
     * with its count from "qtd".
     */
    public static ResearchAnswerData[] parseResearchAnswer(JSONArray jsonAnswers) {
        ResearchAnswerData[] answers = null;
        boolean success = false;

        try {

            int iLen = jsonAnswers.length();
            answers = new ResearchAnswerData[iLen];
            for (int i = 0; i < iLen; i++) {
                JSONObject json = jsonAnswers.getJSONObject(i);
                answers[i] = new ResearchAnswerData();
                answers[i].setId(json.has("id") && json.get("id") != JSONObject.NULL ? json.getInt("id") : 0);
                answers[i].setQtde(json.has("qtd") && json.get("qtd") != JSONObject.NULL ? json.getInt("qtd") : 0);
            }

            success = true;

        } catch (JSONException e) {
            UTILS.DebugLog(TAG, e);
        }

        UTILS.DebugLog(TAG, "Parse Research Answers " + (success ? "SUCESSFUL!" : "FAILED!"));
        // On failure null is returned rather than the partly filled array.
        return !success ? null : answers;
    }
}
