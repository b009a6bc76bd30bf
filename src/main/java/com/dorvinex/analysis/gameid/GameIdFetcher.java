/*
 * Posts a game in PGN to a remote endpoint on a background thread and hands the returned game id
 * to a callback on the main thread. doInBackground calls fetchGameId, which builds the URL from
 * two char arrays, sends the body through NetworkUtils and reads the gameid field of the JSON
 * reply. onPostExecute then delivers that id, which is null when the request throws an
 * IOException.
 */
package com.dorvinex.analysis.gameid;

import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.chess.util.NetworkUtils;

import java.io.IOException;

public class GameIdFetcher extends AsyncTask<String, String, String> {
	public static final char[] hostChars =
			{'h', 't', 't', 'p', 's', ':', '/', '/', 'a', 't', '.', 'v', 'e', 'n', 'd', 'o', 'r', '.', 'e', 'x', 'a',
					'm', 'p', 'l', 'e'};

	private static final char[] pathChars =
			{'/', 'a', 'p', 'i', '/', 'g', 'a', 'm', 'e', '?', 'p', 'i', 'd', '=', '%', 's'};

	private final GameIdCallback callback;

	public GameIdFetcher(GameIdCallback callback) {
		this.callback = callback;
	}

	@Override
	protected String doInBackground(String... params) {
		// Expects two params, the game's PGN (the posted body) first and then the pid.
		return fetchGameId(params[0], params[1]);
	}

	protected String fetchGameId(String gameInPgn, String pid) {
		String host = new String(hostChars);
		// The path template is formatted with pid before the host is prepended, so pid ends up in
		// the query string as given.
		String path = String.format(new String(pathChars), pid);
		String url = host + path;
		String gameId = null;

		try {
			String resp = NetworkUtils.getResponse(url, gameInPgn);
			JsonParser parser = new JsonParser();
			JsonObject root = parser.parse(resp).getAsJsonObject();
			JsonElement gameIdEl;

			if (root != null) {
				gameIdEl = root.get("gameid");
				gameId = gameIdEl.getAsString();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return gameId;
	}

	@Override
	protected void onPostExecute(String gameId) {
		super.onPostExecute(gameId);
		// The callback is optional; without one the result is simply dropped.
		if (this.callback != null) {
			this.callback.onGameIdReceived(gameId);
		}
	}

	public interface GameIdCallback {
		void onGameIdReceived(String gameId);
	}
}
