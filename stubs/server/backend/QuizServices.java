/*
 * Stand-in for the app's server, which can't be had. Part of the backend stand-in (see BackendServer).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The quiz games, services 19-27, 53 and 54. Questions come from "questions" (bonus round: a random
 * one the user has not answered yet, 15 points when right; playoffs: the series in order, right +1,
 * wrong -1), polls from "polls" (researches and dilemmas in order, skipped ones too; a vote raises the
 * answer's count and earns 1 point), curiosity cards of the user's sport from "curiosities", and blur
 * games from "blur_games" (the one after the user's last, right +1, wrong or time up -1). Every answer
 * is kept in "quiz_answers" and its points are added to the user's score.
 */
class QuizServices {

    private static final Random RANDOM = new Random();

    static void register(Map<String, Service> services) {
        services.put("getBonusRound", r -> {
            List<JSONObject> questions = unanswered(r, "questions", "bonus");
            if (questions.isEmpty()) {
                questions = r.data.rows("questions", "kind", "bonus");
            }
            if (questions.isEmpty()) {
                return Service.reply(404, null);
            }
            return Service.reply(200, question(questions.get(RANDOM.nextInt(questions.size())), "idQuestion", false));
        });
        services.put("answerBonusRound", r -> answerQuestion(r, "bonus", 15, 0));

        services.put("getPlayoffs", r -> next(r, "questions", "playoffs", "idQuestion"));
        services.put("answerPlayoffs", r -> answerQuestion(r, "playoffs", 1, -1));

        services.put("getResearch", r -> next(r, "polls", "research", "idResearch"));
        services.put("answerResearch", r -> answerPoll(r, "research", "idResearch"));

        services.put("getDilemma", r -> next(r, "polls", "dilemma", "idDilema"));
        services.put("answerDilemma", r -> answerPoll(r, "dilemma", "idDilema"));

        services.put("getCuriosities", r -> Service.reply(200, new JSONArray(r.data.rows("curiosities", "idSport", r.sport()))));

        // The game itself is the reply (BlurGameActivity parses the whole reply), not its "Object".
        services.put("getBlurGame", r -> {
            JSONArray games = r.data.list("blur_games");
            if (games.length() == 0) {
                return Service.reply(404, null);
            }
            List<JSONObject> answers = answers(r, "blur");
            JSONObject game = r.data.next("blur_games", "id", answers.isEmpty() ? null : answers.get(answers.size() - 1).get("id"));
            return new JSONObject(game.toString()).put("Status", 200);
        });
        services.put("answerBlurGame", r -> {
            if (r.user == null) {
                return Service.reply(405, null);
            }
            JSONObject game = r.data.find("blur_games", "id", r.intParam("idGameUFC"));
            if (game == null) {
                return Service.reply(404, null);
            }
            boolean right = false;
            JSONArray players = game.getJSONArray("Players");
            for (int i = 0; i < players.length(); i++) {
                right |= players.getJSONObject(i).getInt("id") == r.intParam("idPlayer") && players.getJSONObject(i).getInt("correta") == 1;
            }
            keep(r, "blur", game.getInt("id"), r.intParam("idPlayer"), right ? 1 : -1).put("tempo", r.intParam("tempo"));
            return Service.reply(200, null);
        });
    }

    /** The first row of the kind the user has not answered, with bnd 1 when another one follows it. */
    private static JSONObject next(Request r, String table, String kind, String idKey) throws JSONException {
        List<JSONObject> left = unanswered(r, table, kind);
        if (left.isEmpty()) {
            return Service.reply(404, null);
        }
        return Service.reply(200, question(left.get(0), idKey, left.size() > 1));
    }

    /** The row as the app reads a question: its id under idKey, the poll's idQuestion, and its answers. */
    private static JSONObject question(JSONObject row, String idKey, boolean hasNext) throws JSONException {
        JSONObject question = new JSONObject()
                .put(idKey, row.getInt("id"))
                .put("question", row.getString("question"))
                .put("icon", row.getString("icon"))
                .put("bnd", hasNext ? 1 : 0)
                .put("respostas", row.getJSONArray("respostas"));
        if (row.has("idQuestion")) {
            question.put("idQuestion", row.getInt("idQuestion"));
        }
        return question;
    }

    /** Services 20 and 22: the verdict comes from the question's own right answer, not from the app. */
    private static JSONObject answerQuestion(Request r, String kind, int rightPoints, int wrongPoints) throws JSONException {
        if (r.user == null) {
            return Service.reply(405, null);
        }
        JSONObject question = row(r, "questions", kind, r.intParam("questionId"));
        if (question == null) {
            return Service.reply(404, null);
        }
        JSONObject choice = answer(question, r.intParam("choiceId"));
        boolean right = choice != null && choice.getInt("c") == 1;
        keep(r, kind, question.getInt("id"), r.intParam("choiceId"), right ? rightPoints : wrongPoints);
        return Service.reply(200, null).put("isRight", right);
    }

    /** Services 24 and 26: a vote is counted and earns 1 point; a skip only moves the user on. */
    private static JSONObject answerPoll(Request r, String kind, String idKey) throws JSONException {
        if (r.user == null) {
            return Service.reply(405, null);
        }
        JSONObject poll = row(r, "polls", kind, r.intParam(idKey));
        if (poll == null || poll.getInt("idQuestion") != r.intParam("questionId")) {
            return Service.reply(404, null);
        }
        if (Boolean.parseBoolean(r.param("skipQuestion"))) {
            keep(r, kind, poll.getInt("id"), 0, 0);
            return Service.reply(200, null);
        }
        JSONObject choice = answer(poll, r.intParam("choiceId"));
        if (choice == null) {
            return Service.reply(404, null);
        }
        choice.put("qtd", choice.getInt("qtd") + 1);
        keep(r, kind, poll.getInt("id"), choice.getInt("id"), 1);
        return Service.reply(200, null);
    }

    /** Adds the answer to "quiz_answers" and its points to the user's score. */
    static JSONObject keep(Request r, String game, int id, int choice, int points) throws JSONException {
        JSONObject answer = r.addRow("quiz_answers")
                .put("game", game)
                .put("id", id)
                .put("choice", choice)
                .put("points", points);
        r.user.put("score", r.user.getInt("score") + points);
        return answer;
    }

    /** The user's answers of the game, oldest first (none without a user). */
    private static List<JSONObject> answers(Request r, String game) throws JSONException {
        List<JSONObject> answers = new ArrayList<>();
        for (JSONObject answer : r.userRows("quiz_answers")) {
            if (answer.getString("game").equals(game)) {
                answers.add(answer);
            }
        }
        return answers;
    }

    private static List<JSONObject> unanswered(Request r, String table, String kind) throws JSONException {
        List<JSONObject> left = r.data.rows(table, "kind", kind);
        for (JSONObject answer : answers(r, kind)) {
            for (int i = left.size() - 1; i >= 0; i--) {
                if (left.get(i).getInt("id") == answer.getInt("id")) {
                    left.remove(i);
                }
            }
        }
        return left;
    }

    /** The row of that kind and id, or null. */
    private static JSONObject row(Request r, String table, String kind, int id) throws JSONException {
        for (JSONObject row : r.data.rows(table, "kind", kind)) {
            if (row.getInt("id") == id) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject answer(JSONObject row, int id) throws JSONException {
        JSONArray answers = row.getJSONArray("respostas");
        for (int i = 0; i < answers.length(); i++) {
            if (answers.getJSONObject(i).getInt("id") == id) {
                return answers.getJSONObject(i);
            }
        }
        return null;
    }
}
