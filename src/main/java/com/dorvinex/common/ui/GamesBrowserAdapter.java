/*
 * Feeds the loaded PGN games to a ListView and filters them by search words and, optionally, by a
 * board position hash. hasFilter picks the list that getCount, getItem, getView and currentGames
 * all read: PgnGameLoader.filteredGames while a filter is set, PgnGameLoader.games otherwise.
 * GameFilter matches words against player, ECO, result and event fields on a worker thread. For a
 * position search it also replays every game from the file and posts partial hits to the UI
 * thread. Position hits are stored as game indexes in a small shared cache keyed by the activity's
 * cache key, so a repeated search needs no file reading.
 */
package com.dorvinex.common.ui;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import chess.game.Engine;

import galtetix.pgn.PGNSyntaxError;
import galtetix.pgn.PgnFileReader;

import com.dorvinex.common.controller.PgnGameLoader;
import com.dorvinex.common.controller.SearchCache;
import com.dorvinex.common.pgn.GameListObject;
import com.dorvinex.common.util.AccessibilityAnnouncer;
import com.dorvinex.common.util.FileNameUtil;
import com.dorvinex.common.util.PGNUtil;

import app.chess.util.AppUtils;
import app.chess.util.DrawableResIds;
import app.chess.util.Id;
import app.chess.util.LayoutResIds;
import app.chess.util.StringRes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GamesBrowserAdapter extends ArrayAdapter<GameListObject> implements Filterable {

    private final GamesBrowserActivity activity;
    private final LayoutInflater inflater;
    /**
     * This is a game number, not a row index; getView colours that game's title as the current
     * game.
     */
    public int selectedGameNo;
    private int rowBackground;
    /**
     * A shared scratch buffer for row markup; each getView path empties it after setting a text
     * view, so it serves one row at a time on the UI thread.
     */
    private final StringBuilder htmlBuilder = new StringBuilder();
    /**
     * These switches are fixed in the constructor: two-line rows on small screens, and ratings
     * shown on large screens or in landscape.
     */
    boolean twoLineRows = false;
    boolean showEloPrefs = false;
    private final boolean showEloFree;
    private final boolean nightMode;
    /**
     * Holds the constraint of the last filter pass, written by performFiltering, or "" after
     * SearchClearListener clears it; refresh reruns the filter with this text.
     */
    public CharSequence filterText = "";
    private GameFilter gameFilter;
    /**
     * Position hash to look for. -1 turns position search off and lets hasFilter depend on the
     * text alone. The constant tested in filterByWords skips the position check but still counts
     * as a filter in hasFilter.
     */
    public long searchKey;
    /**
     * True only while performFiltering runs on the worker thread.
     */
    public boolean filtering;
    /**
     * Spoken row text, built alongside the markup, set as the row's content description and then
     * emptied at the end of getView.
     */
    StringBuilder description = new StringBuilder();

    /**
     * Caches a row's three text views and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    class RowHolder {
        TextView title = null;
        TextView subtitle = null;
        TextView header = null;

        public RowHolder(View row) {
            title = (TextView) row.findViewById(Id.tvGameInfo);
            subtitle = (TextView) row.findViewById(Id.tvGameInfo2);
            header = (TextView) row.findViewById(Id.tvDummyGameHeader);
        }
    }

    /**
     * performFiltering runs on the Filter's worker thread and publishResults on the UI thread;
     * both reach the adapter and the static lists in PgnGameLoader.
     */
    static class GameFilter extends Filter {
        private GamesBrowserAdapter adapter;

        public GameFilter(GamesBrowserAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * Wraps the given list itself, without copying it, and uses its size as the count.
         */
        public Filter.FilterResults toFilterResults(List<GameListObject> games) {
            Filter.FilterResults fr = new Filter.FilterResults();
            fr.values = games;
            fr.count = games.size();
            return fr;
        }

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            // filterText is updated here on the worker thread, before the scan, so cacheResults
            // sees the new text.
            adapter.filtering = true;
            adapter.filterText = constraint;
            List<GameListObject> games = PgnGameLoader.games;
            Filter.FilterResults fr = null;
            // With no games loaded, the result stays null and publishResults returns at once,
            // leaving the list as it was.
            if (games != null && games.size() > 0) {
                System.currentTimeMillis();
                games = filterByWords(games,
                        constraint.toString().toLowerCase().trim().split(" "), 0);
                fr = toFilterResults(games);
            }
            adapter.filtering = false;
            return fr;
        }

        @Override
        protected void publishResults(final CharSequence constraint,
                                      final Filter.FilterResults fr) {
            // Returns without changes when there are no results or the shared filtered list does
            // not exist yet.
            if (adapter == null || adapter.activity == null || fr == null || fr.values == null ||
                    PgnGameLoader.filteredGames == null) {
                return;
            }
            // This method is also reached through postResults for each partial hit, so the first
            // hit already hides the progress bar.
            adapter.activity.progressBar.setVisibility(View.GONE);
            List<GameListObject> games = (List<GameListObject>) fr.values;
            // The shared list is refilled in place because currentGames and getCount read that
            // same object.
            PgnGameLoader.filteredGames.clear();
            PgnGameLoader.filteredGames.addAll(games);
            // filteredGames is refilled even while the activity finishes; only the redraw, the
            // toasts and the title are skipped.
            if (adapter.activity.isFinishing()) {
                return;
            }
            adapter.notifyDataSetChanged();
            if (fr.count == 0) {
                if (adapter.hasFilter()) {
                    Toast.makeText(adapter.getContext(),
                            StringRes.no_games_found_matching_filter, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(adapter.getContext(),
                            StringRes.no_games_found, Toast.LENGTH_LONG).show();
                }
            }
            // The title shows the match count under a filter and -1 otherwise.
            if (adapter.hasFilter()) {
                adapter.activity.setTitleForFile(GamesBrowserActivity.gameStore.pgnPath, fr.count);
            } else {
                adapter.activity.setTitleForFile(GamesBrowserActivity.gameStore.pgnPath, -1);
            }
        }

        /**
         * Narrows the list one word per call: each call keeps the games matching words[curWord],
         * then recurses on those matches with the next word, stopping once the words run out or
         * nothing matches. With ["smith", "b90"], the first call keeps games mentioning smith and
         * the second keeps those that also contain b90. Only the first call receives the full list
         * in file order, so only it can pair list entries with games read from the file.
         */
        private List<GameListObject> filterByWords
                (List<GameListObject> games, String[] words, int curWord) {

            List<GameListObject> matches = new ArrayList<GameListObject>();
            String word = words[curWord];

            System.currentTimeMillis();
            // The key is fetched even when no position search runs; -1 turns caching off.
            long cacheKey = adapter.activity.computeCacheKey();

            PgnFileReader reader = null;
            // The reader is opened only for a position search without a cache hit, and only for the
            // first word: it reads the file's games in order, and the later words get games already
            // position-checked. If the file is missing, reader stays null, toGame yields null, and
            // text matching alone decides.
            if (curWord == 0 && adapter.searchKey != -1 && adapter.searchKey != 6186144174769381545L) {
                // try to get a cache hit and avoid more I/O
                List<Integer> cachedIndexes = null;
                if (cacheKey != -1) {
                    cachedIndexes = getCachedGameIndexes(cacheKey);
                }
                // On a cache hit, only the cached indexes are rechecked against the word, and the
                // file is not parsed again; the remaining words then narrow the matches.
                if (cachedIndexes != null) {
                    GameListObject game = null;
                    for (int j = 0; j < cachedIndexes.size(); j++) {
                        game = games.get(cachedIndexes.get(j));
                        if (matchesGame(word, game)) {
                            matches.add(game);
                        }
                    }
                    // curWord is incremented before the test, so with two words the call for word
                    // 0 recurses once with word 1 and then stops.
                    return ++curWord < words.length && matches.size() > 0
                            ? filterByWords(matches, words, curWord) : matches;
                }
                try {
                    reader = GamesBrowserActivity.gameStore.openReader
                            (GamesBrowserActivity.gameStore.pgnPath);
                } catch (FileNotFoundException fnfe) {
                }
            }
            Engine game;
            List<Integer> found = new ArrayList<Integer>();
            // The reader moves on by one game on every pass, match or not, so file game i stays
            // paired with games.get(i); reading only on matches would break that pairing.
            for (int i = 0; i < games.size(); i++) {
                game = adapter.toGame(reader);
                GameListObject curObj = games.get(i);
                if (matchesGame(word, curObj)) {
                    // Without a position search, or when the file game could not be read, the word
                    // match alone admits the game.
                    if (adapter.searchKey == -1 || game == null ||
                            adapter.searchKey == 6186144174769381545L) {
                        matches.add(curObj);
                        continue;
                    }
                    // we have a search key, look for possible transposition
                    if (game != null) {
                        game.gotoStart();
                        do {
                            // Replaying from the start checks every position the game reaches
                            // through goForward, so the same position counts even when it arises
                            // from a different move order.
                            if (game.getPosition().getHashCode() == adapter.searchKey) {
                                matches.add(curObj);
                                // Partial results are posted to the UI thread as each hit is
                                // found, so the list fills while a long scan runs; the UI thread
                                // gets a copy, as this thread keeps adding to matches.
                                postResults(new ArrayList<GameListObject>(matches), word);
                                // In the first call, i is an index into the full games list, which
                                // is the form getCachedGameIndexes later looks up in that list.
                                found.add(i);
                                break;
                            }
                            if (!game.goForward()) {
                                break;
                            }
                            // This check only ends the replay of the current game; the loop over
                            // the remaining games goes on.
                            if (adapter.activity.isFinishing()) {
                                break;
                            }
                        } while (true);
                        int curMove = game.plyNumber % 100;
                    }
                }
            }
            // In later-word calls no reader is open, so found stays empty and nothing is stored.
            cacheResults(cacheKey, found);
            if (reader != null) {
                reader.close();
            }
            // if we're not done, create the current intermediate results as
            // a new list and filter it further using the remaining words
            if (++curWord < words.length && matches.size() > 0) {
                return filterByWords
                        (new ArrayList<GameListObject>(matches), words, curWord);
            } else {
                return matches;
            }
        }

        /**
         * Stores found under cacheKey only when there were hits, a position search, a key other
         * than -1 and no filter text, so that a cached list reflects the position alone. A newly
         * created array uses slot 0; an existing array gets the slot that findOldestCacheSlot
         * picks.
         */
        public void cacheResults(long cacheKey, List<Integer> found) {
            if (found.size() > 0 && adapter.searchKey != -1 && cacheKey != -1 &&
                    TextUtils.isEmpty(adapter.filterText)) {
                SearchCache curCache = new SearchCache
                        (cacheKey, found, System.currentTimeMillis());
                SearchCache[] searchCaches = PgnGameLoader.getSearchCaches();
                int cacheIndex = 0;
                if (searchCaches == null) {
                    searchCaches = PgnGameLoader.initSearchCaches();
                } else {
                    cacheIndex = findOldestCacheSlot(searchCaches);
                }
                searchCaches[cacheIndex] = curCache;
            }
        }

        /**
         * Lets the list show matches while a long scan is still running, by handing a snapshot to
         * publishResults on the UI thread.
         */
        public void postResults
                (final List<GameListObject> games, final String word) {
            adapter.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Filter.FilterResults fr = toFilterResults(games);
                    publishResults(word, fr);
                }
            });
        }

        /**
         * Looks up the index list stored for cacheKey and returns null when no slot matches. When
         * no caches are in memory, it loads the array saved in a file named after the key in the
         * search-cache directory, or creates an empty one, and installs it in PgnGameLoader.
         * Callers pass a key other than -1, and the null-cache branch relies on that.
         */
        private List<Integer> getCachedGameIndexes(long cacheKey) {
            SearchCache[] searchCaches = PgnGameLoader.getSearchCaches();
            if (searchCaches == null) {
                if (cacheKey != -1) {
                    searchCaches = (SearchCache[]) FileNameUtil.readObject
                            (adapter.activity.getSearchCachePath() +
                                    File.separator + String.valueOf(cacheKey));
                    if (searchCaches == null) {
                        searchCaches = PgnGameLoader.initSearchCaches();
                    }
                    PgnGameLoader.setSearchCaches(searchCaches);
                }
            } else {
                searchCaches = PgnGameLoader.initSearchCaches();
            }
            // Empty slots are skipped, and the first slot whose key equals cacheKey is returned.
            for (int i = 0; i < searchCaches.length; i++) {
                SearchCache curCache = searchCaches[i];
                if (curCache == null) {
                    continue;
                }
                if (curCache.searchKey == cacheKey) {
                    return curCache.games;
                }
            }
            return null;
        }

        /**
         * Returns the first empty slot; with no empty slot, it returns the slot with the smallest
         * timestamp. For example, timestamps [500, 300, 400] give slot 1.
         */
        private int findOldestCacheSlot(SearchCache[] searchCaches) {
            long oldestTimestamp = 0;
            int oldestSlot = searchCaches.length - 1;
            for (int i = 0; i < searchCaches.length; i++) {
                SearchCache curCache = searchCaches[i];
                if (curCache == null) {
                    return i;
                }
                if (curCache.timestamp < oldestTimestamp || oldestTimestamp == 0) {
                    oldestSlot = i;
                    oldestTimestamp = curCache.timestamp;
                }
            }
            return oldestSlot;
        }
    }

    /**
     * row goes only to the ArrayAdapter constructor, because getView inflates its own layout and
     * counts and items come from PgnGameLoader, not from the adapter's own storage.
     */
    public GamesBrowserAdapter(GamesBrowserActivity gbactivity,
                               int row, int selectedGameNo, long searchKey, boolean nightMode) {
        super(gbactivity, row);
        this.activity = gbactivity;
        this.selectedGameNo = selectedGameNo;
        this.searchKey = searchKey;
        this.inflater = gbactivity.getLayoutInflater();
        twoLineRows = AppUtils.isSmallScreen(gbactivity);
        showEloPrefs = AppUtils.isLargeScreen(gbactivity);
        showEloFree = !AppUtils.isPortrait(gbactivity);
        this.nightMode = nightMode;

        // In day mode, even rows get the selector chosen by the package-name prefix and odd rows a
        // white one.
        if (getContext().getPackageName().startsWith("com.dorvinex.analysis")) {
            rowBackground = DrawableResIds.list_selector_green;
        } else {
            rowBackground = DrawableResIds.list_selector_brown;
        }
        gameFilter = new GameFilter(this);
    }

    /**
     * True when there is filter text or a search key other than -1. This single test decides which
     * list counts, items, getView and deletion use, so a change here changes all of them together.
     */
    public boolean hasFilter() {
        return !TextUtils.isEmpty(filterText) ||
                searchKey != -1;
    }

    /**
     * Under a filter, shows the progress bar and starts an asynchronous pass with the last
     * filterText, and publishResults hides the bar later; without a filter, it only redraws.
     */
    public void refresh() {
        boolean filtered = hasFilter();
        AppUtils.logToCrashlytics("GBA uL filtered " + filtered);
        if (filtered) {
            if (activity != null) {
                activity.progressBar.setVisibility(View.VISIBLE);
            }
            gameFilter.filter(filterText);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Without a filter the count comes from the store's gameCount rather than a list size, so
        // it can include rows that are not loaded yet, which getView shows as loading.
        return hasFilter() ?
                PgnGameLoader.filteredGames.size() : GamesBrowserActivity.gameStore.gameCount;
    }

    @Override
    public GameListObject getItem(int index) {
        List<GameListObject> games = currentGames();
        // An out-of-range index gives null instead of throwing.
        return index >= 0 && index < games.size() ? games.get(index) : null;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public Filter getFilter() {
        return gameFilter;
    }

    /**
     * Builds a title, a subtitle, a header number and a spoken description for one row. Rows at or
     * beyond PgnGameLoader.loadedCount show a loading text, and an index past the end of the
     * current list leaves the texts as they were.
     */
    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            row = inflater.inflate(LayoutResIds.game_browser_row, parent, false);
            RowHolder holder = new RowHolder(row);
            row.setTag(holder);
        }
        RowHolder holder = (RowHolder) row.getTag();
        List<GameListObject> games = currentGames();
        // The loading test compares the row index with loadedCount, even when the rows come from
        // the filtered list.
        boolean loading = index >= PgnGameLoader.loadedCount;
        if (loading) {
            holder.title.setText(StringRes.loading);
            holder.subtitle.setText(StringRes.loading);
        } else if (activity != null) {
            if (index < games.size()) {
                GameListObject gameInfo = games.get(index);
                String whiteName = PGNUtil.formatNameWithComma(gameInfo.white);
                String blackName = PGNUtil.formatNameWithComma(gameInfo.black);
                String whiteElo = gameInfo.eloWhite;
                String blackElo = gameInfo.eloBlack;
                String eco = gameInfo.eco;
                String round = gameInfo.round;
                String result = gameInfo.result;
                String event = gameInfo.event;
                String date = gameInfo.date;
                String annotator = gameInfo.annotator;

                // The shown number is gameNo + 1, so game 0 appears as "1. " and a filtered row
                // keeps its file position.
                htmlBuilder.append(gameInfo.gameNo + 1).append(". ");
                htmlBuilder.append("<b>").append(whiteName);
                description.append(gameInfo.gameNo + 1).append('.').append(whiteName).append('.')
                        .append(' ');
                // A rating appears only when one of the screen flags allows it and the tag is
                // neither empty nor "?".
                if ((showEloPrefs || showEloFree) &&
                        !TextUtils.isEmpty(whiteElo) && !"?".equals(whiteElo)) {
                    htmlBuilder.append(' ').append('(').append(whiteElo).append(')');
                    description.append(activity.getString(StringRes.acc_elo))
                            .append(' ').append(whiteElo).append(' ');
                }
                // From row 7 on, and outside the two package names that isVisibleGame accepts, the
                // black player's name is replaced by a paid-only text.
                if (isVisibleGame(index)) {
                    htmlBuilder.append(" - ").append(blackName);
                    description.append(blackName).append('.').append(' ');
                    if ((showEloPrefs || showEloFree) &&
                            !TextUtils.isEmpty(blackElo) && !"?".equals(blackElo)) {
                        htmlBuilder.append(' ').append('(').append(blackElo).append(')');
                        description.append(activity.getString(StringRes.acc_elo))
                                .append(' ').append(blackElo).append('.');
                    }
                    htmlBuilder.append("</b>");
                } else {
                    htmlBuilder.append(" - ").append
                            (activity.getString(StringRes.paid_app_only)).append("</b>");
                    description.append(activity.getString(StringRes.paid_app_only)).append(' ');
                }

                // In two-line mode the result moves to the subtitle, both lines are parsed as HTML
                // and the annotator is left out. In the other mode the result ends the title, and
                // the subtitle is set as plain text with the annotator in brackets.
                if (twoLineRows) {
                    holder.title.setText(Html.fromHtml(htmlBuilder.toString()));
                    htmlBuilder.delete(0, htmlBuilder.length());
                    htmlBuilder.append("<b>").append(result).append("</b>").append(' ');
                    description.append(AccessibilityAnnouncer.describeResult
                            (activity, result)).append('.');
                    if (!TextUtils.isEmpty(eco) && !"?".equals(eco)) {
                        htmlBuilder.append(eco).append(", ");
                        description.append(activity.getString(StringRes.acc_eco))
                                .append(' ').append(eco).append('.');
                    }
                    appendRound(round);
                    htmlBuilder.append(event).append(", ").append(date);
                    description.append(event).append('.').append(date);
                    holder.subtitle.setText(Html.fromHtml(htmlBuilder.toString()));
                    htmlBuilder.delete(0, htmlBuilder.length());
                } else {
                    htmlBuilder.append(' ').append(result);
                    description.append(AccessibilityAnnouncer.describeResult
                            (activity, result)).append('.');
                    holder.title.setText(Html.fromHtml(htmlBuilder.toString()));
                    htmlBuilder.delete(0, htmlBuilder.length());
                    if (!TextUtils.isEmpty(eco) && !"?".equals(eco)) {
                        htmlBuilder.append(eco).append(", ");
                        description.append(activity.getString(StringRes.acc_eco))
                                .append(' ').append(eco);
                    }
                    appendRound(round);
                    htmlBuilder.append(event).append(", ").append(date);
                    description.append(event).append('.').append(date);
                    if (!TextUtils.isEmpty(annotator)) {
                        htmlBuilder.append(' ').append('[').append(annotator).append(']');
                    }
                    holder.subtitle.setText(htmlBuilder.toString());
                    htmlBuilder.delete(0, htmlBuilder.length());
                }
    
                // The header gets only the number, for example "12. ".
                htmlBuilder.append(gameInfo.gameNo + 1).append(". ");
                holder.header.setText(htmlBuilder.toString());
                htmlBuilder.delete(0, htmlBuilder.length());

                // The current game is found by gameNo, so it stays highlighted under a filter, and
                // every title colour is set here on each redraw.
                if (gameInfo.gameNo == selectedGameNo && !loading) {
                    if (nightMode) {
                        holder.title.setTextColor(0xFFFFFF00);
                    } else {
                        holder.title.setTextColor(0xFF0000FF);
                    }
                } else {
                    if (nightMode) {
                        holder.title.setTextColor(0xFFFFFFFF);
                    } else {
                        holder.title.setTextColor(0xFF000000);
                    }
                }
            }
        }
        if (! nightMode) {
            if (index % 2 == 0) {
                row.setBackgroundResource(rowBackground);
            } else {
                row.setBackgroundResource(DrawableResIds.list_selector_white);
            }
        }
        // This is set on loading rows too, where the description is still empty.
        row.setContentDescription(description.toString());
        description.delete(0, description.length());
        return row;
    }

    /**
     * The word is already lowercase; annotator, round and date are not searched.
     */
    private static boolean matchesGame(String word, GameListObject game) {
        return containsIgnoreCase(game.black, word) ||
            containsIgnoreCase(game.white, word) ||
            containsIgnoreCase(game.eco, word) ||
            containsIgnoreCase(game.result, word) ||
            containsIgnoreCase(game.event, word);
    }

    /**
     * Uses the same list choice as getCount.
     */
    List<GameListObject> currentGames() {
        return hasFilter() ? PgnGameLoader.filteredGames : PgnGameLoader.games;
    }

    /**
     * Writes "(round) " to the markup and the round to the description; an empty round adds
     * nothing.
     */
    private void appendRound(String round) {
        if (!TextUtils.isEmpty(round)) {
            htmlBuilder.append('(').append(round).append(')').append(' ');
            description.append(activity.getString(StringRes.acc_round))
                    .append(' ').append(round).append('.');
        }
    }

    /**
     * Takes a row index, so under a filter the first 7 matches are shown in full, whatever their
     * game numbers.
     */
    private boolean isVisibleGame(int gameIndex) {
        return (gameIndex < 7) ||
                getContext().getPackageName().equals("com.dorvinex.analysis.paid") ||
                getContext().getPackageName().equals("com.dorvinex.booknboard.paid");
    }

    /**
     * Only the text is lowercased, so the word must already be lowercase, as filterByWords
     * supplies it.
     */
    private static boolean containsIgnoreCase(String text, String word) {
        return text != null && text.toLowerCase().contains(word);
    }

    /**
     * A null reader, a syntax error and an I/O error all give null, and filterByWords then decides
     * that game by its words alone.
     */
    private Engine toGame(PgnFileReader reader) {
        try {
            return reader == null ? null : reader.readGame();
        } catch (PGNSyntaxError pse) {
        } catch (IOException ioe) {
        }
        return null;
    }
}
