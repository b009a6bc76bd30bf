/*
 * Lists the entries of one directory, optionally preceded by recently used files and a null
 * separator row, and reports a chosen file to the host activity through FileChosenListener.
 * Arguments from newInstance carry the starting volume, file type, comma-joined recent paths and
 * last visited path. onCreate reads them, onActivityCreated picks the start directory, and
 * onResume lists it. The files array is the adapter's only data: onResume, refreshList and
 * openEntry replace it, and FileListAdapter reads it by position. Opening any entry clears
 * showRecent, so recent rows appear only until the first navigation. A deleted file is renamed
 * with a ".pgd" suffix, which onUndo reverses and onDismiss deletes.
 */
package com.dorvinex.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.chess.util.DrawableResIds;
import app.chess.util.Id;
import app.chess.util.LayoutResIds;
import app.chess.util.MenuRes;
import app.chess.util.StringRes;

import com.dorvinex.common.controller.UndoBar;
import com.dorvinex.common.util.FileFilters;
import com.dorvinex.common.util.FileNameComparator;
import com.dorvinex.common.util.FileNameUtil;
import com.dorvinex.common.util.SharedPrefsCompat;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileBrowserFragment extends Fragment implements UndoBar.UndoListener {

    /**
     * Decides whether files starts with recent rows and whether the adapter reports a second view
     * type. It is true until openEntry opens a directory or file.
     */
    private boolean showRecent = true;
    /**
     * Starts as the "storagepath" argument and can be replaced by resolveInitialDir, by the saved
     * "current_dir" value, or by setCurrentDir. onSaveInstanceState stores it.
     */
    File currentDir;
    File pendingFile; // file moved to the trash, restorable until the undo bar is dismissed

    public FileListAdapter adapter;
    View longPressedView;
    ListView fileList;
    /**
     * With recent rows shown it is laid out as [recent..., null, directory entries], so the
     * separator position holds null.
     */
    File[] files;
    protected Object actionMode;
    /**
     * Set to the name of a file created through the new-file dialog; a non-recent row with that
     * name is drawn blue.
     */
    String selectedFileName;
    String fileType;
    /**
     * Captured from the first non-recent row that is bound, so later rows can return to this color
     * after being drawn gray or blue.
     */
    protected ColorStateList defaultTextColors = null;
    /**
     * Never null. It is empty by default, and after readRecentPaths it holds only the non-empty,
     * existing entries of the "prf" argument.
     */
    private String[] recentPaths = new String[0];
    final Handler handler = new Handler();
    private UndoBar undoBar;
    FileChosenListener listener;
    /**
     * From the "plp" argument; on first creation an existing path here becomes the start
     * directory.
     */
    private String pendingPath;

    private void updateTitle() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(currentDir.getPath());
        }
    }

    /**
     * The tip shows only while the "file_browser_tip" flag is true, and the flag is written false
     * right after the toast, so it appears once.
     */
    private void showBrowserTip() {
        Context context = getContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean showTip = sharedPreferences.getBoolean("file_browser_tip", true);
        if (showTip) {
            Toast.makeText(getContext(), StringRes.file_tip_more_options, Toast.LENGTH_LONG).show();

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("file_browser_tip", false);
            SharedPrefsCompat.applyPreferences(editor);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // resolveInitialDir runs only on first creation, so a restored directory is kept and not
        // replaced by the last visited path or by the first match of initialDirFilter.
        if (savedInstanceState != null) {
            String currDirPath = savedInstanceState.getString("current_dir");
            currentDir = new File(currDirPath);
        }

        // Runs on every creation because onResume and the adapter read recentPaths; it must come
        // before the first onResume.
        readRecentPaths();
        if (savedInstanceState == null) {
            resolveInitialDir();
        }
        setHasOptionsMenu(true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // The result is expected to carry the full path of the file to create under "iefnm".
            String iefnm = data.getStringExtra("iefnm");
            Activity activity = getActivity();
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            File newfile = new File(iefnm);
            // Set before the refresh so the new row is drawn blue in the refreshed list.
            selectedFileName = newfile.getName();
            boolean ok = false;
            try {
                // createNewFile returns false when the file already exists, so choosing an
                // existing name ends in the error toast.
                ok = newfile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (ok) {
                refreshList();
                handler.postDelayed(new OpenNewFileRunnable(this, iefnm), 700);
            } else {
                Toast.makeText(getContext(), StringRes.error, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FileChosenListener, or this cast throws
        // ClassCastException on attach.
        listener = (FileChosenListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exists only from API 21 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        Bundle args = getArguments();
        // Keys match those written by newInstance: "storagepath", "fty", "prf" and "plp".
        String storagePath = args.getString("storagepath");

        currentDir = new File(storagePath);
        fileType = getArguments().getString("fty");

        pendingPath = getArguments().getString("plp");
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Clears items from earlier inflations so that re-creating the options menu does not
        // duplicate them.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuRes.menu_file_browser, menu);
        // The new-file item stays visible unless the host's intent passes "dontallownewfile" as
        // true.
        menu.findItem(Id.menu_new_file).setVisible(!getActivity().getIntent().getBooleanExtra("dontallownewfile", false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResIds.fragment_file_browser, container, false);
        fileList = (ListView) view.findViewById(android.R.id.list);
        undoBar = new UndoBar(view.findViewById(Id.undobar), this);

        if ("atdir".equals(fileType)) {
            Button button = (Button) view.findViewById(Id.btnSelectDir);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new PathClickListener(FileBrowserFragment.this));
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Id.menu_up) {
            if (adapter != null) {
                // navigateUp opens the parent directory; at a root the parent is null and
                // openEntry ignores it.
                adapter.navigateUp();
            }
        } else if (item.getItemId() == Id.menu_new_file) {
            NewFileDialogFragment.newInstance(currentDir.getAbsolutePath()).show(getChildFragmentManager(), "efndlg");
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        // listFiles returns null when currentDir is not a readable directory. The list then falls
        // back to the recent paths, which buildListWithRecent adds when they are shown.
        files = currentDir.listFiles(createFileFilter(fileType));

        // With showRecent true the replacement array is empty and only recent rows are added
        // later; with it false each recent path becomes a plain row.
        if (recentPaths != null && files == null) {
            files = new File[showRecent ? 0 : recentPaths.length];
            for (int i = 0; i < files.length; i++) {
                files[i] = new File(recentPaths[i]);
            }
        }

        if (files != null) {
            // A new adapter is made on every resume; it reads files through the fragment, not from
            // its own ArrayAdapter list.
            this.adapter = new FileListAdapter(this, Id.tvItem);
            // Sorting happens before the recent rows are added, so only directory entries are
            // ordered, recent rows keep their argument order, and the null separator never reaches
            // the comparator.
            Arrays.sort(files, new FileNameComparator());
            if (showRecent) {
                buildListWithRecent();
            }
            fileList.setAdapter(adapter);
            updateTitle();

            fileList.setOnItemClickListener(new FileItemClickListener(this));
            fileList.setOnItemLongClickListener(new ItemLongClickListener(this));
        }
    }

    final ActionMode.Callback selectionCallback = new ContextMenuCallback(this);

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets a recreated fragment return to the browsed directory instead of the argument
        // volume.
        outState.putString("current_dir", currentDir.getPath());
    }

    /**
     * Lists currentDir again after a file is created, and also after a trash move on systems older
     * than Jelly Bean.
     */
    final void refreshList() {
        files = currentDir.listFiles(createFileFilter(fileType));
        Arrays.sort(files, new FileNameComparator());
        if (showRecent) {
            buildListWithRecent();
        }
        adapter.notifyDataSetChanged();
    }

    private void buildListWithRecent() {
        // estructura resultante:
        // [archivos recientes]
        // separador (null), si hay recientes
        // archivos del directorio actual
        int numElems = hasRecent() ? recentPaths.length + 1 : recentPaths.length;
        // Example: 2 recent paths and 3 entries give numElems 3 and an array of 6: [r0, r1, null,
        // f0, f1, f2]. With no recent paths the result is a copy of files. Each call prefixes the
        // current array, so it must run once per freshly listed array.
        File[] temporalFiles = new File[files.length + numElems];
        int t = 0;
        for (int i = 0; i < recentPaths.length; i++) {
            temporalFiles[t++] = new File(recentPaths[i]);
        }
        if (hasRecent()) {
            temporalFiles[t++] = null; // separador
        }
        for (int i = 0; i < files.length; i++) {
            temporalFiles[t++] = files[i];
        }
        files = temporalFiles;
    }

    private void resolveInitialDir() {
        // An existing pending path wins and shows the tip. A pending path that no longer exists
        // leaves currentDir at the volume and does not fall back to the filter.
        if (!TextUtils.isEmpty(pendingPath)) {
            if (new File(pendingPath).exists()) {
                currentDir = new File(pendingPath);
                showBrowserTip();
            }
        } else {
            File[] dirs = currentDir.listFiles(FileFilters.initialDirFilter());
            if (dirs != null && dirs.length > 0) {
                // Takes the first match in listFiles order; with no match, or a failed listing,
                // the volume itself stays current.
                currentDir = dirs[0];
            }
        }
    }

    private void readRecentPaths() {
        String cacheFilePaths = getArguments().getString("prf");
        if (!TextUtils.isEmpty(cacheFilePaths)) {
            // Recent paths arrive as one comma-joined string. A null or empty argument leaves
            // recentPaths empty.
            recentPaths = cacheFilePaths.split(",");
            recentPaths = filterExisting(recentPaths);
        }
    }

    public boolean hasRecent() {
        return recentPaths.length > 0;
    }

    public static FileBrowserFragment newInstance(String storagePath, String type, String previousFavoritePath, String lastVisitedPath) {
        FileBrowserFragment fileBrowserFragment = new FileBrowserFragment();
        Bundle args = new Bundle();
        args.putString("storagepath", storagePath);
        args.putString("fty", type);
        args.putString("prf", previousFavoritePath);
        args.putString("plp", lastVisitedPath);
        fileBrowserFragment.setArguments(args);

        return fileBrowserFragment;
    }

    void moveToTrash(final String source) {
        // pendingFile must already hold the file at source before this call. The ".pgd" name is
        // what onUndo renames back and onDismiss deletes.
        final File destinationFile = new File(source + ".pgd");
        pendingFile.renameTo(destinationFile);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (longPressedView != null) {
                // On Jelly Bean and later the long-pressed row fades out over 600 ms before
                // FadeInRunnable runs; older systems refresh the list at once.
                longPressedView.animate().setDuration(600).alpha(0).withEndAction(new FadeInRunnable(this));
            }
        } else {
            refreshList();
        }

        undoBar.show(false, getString(StringRes.file_deleted), null);
    }

    public FileFilter createFileFilter(final String type) {
        return new FileNameFilter(this, type);
    }

    /**
     * Keeps the input order and drops entries that are null, empty or no longer present on disk.
     */
    private String[] filterExisting(String[] unfiltered) {
        List<String> filtered = new ArrayList<String>();
        for (int i = 0; i < unfiltered.length; i++) {
            String path = unfiltered[i];
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    filtered.add(path);
                }
            }
        }
        return filtered.toArray(new String[filtered.size()]);
    }

    /**
     * setCurrentDir updates currentDir and notifies the list, then the list scrolls back to its
     * first row.
     */
    public void showDirectory(final File file) {
        adapter.setCurrentDir(file);
        updateTitle();
        fileList.setSelectionFromTop(0, 0);
    }

    /**
     * An ArrayAdapter whose own item list stays empty; count, items and views all come from the
     * fragment's files and recentPaths.
     */
    public static class FileListAdapter extends ArrayAdapter<File> {

        private final LayoutInflater inflater;
        private final FileBrowserFragment browser;

        public FileListAdapter(FileBrowserFragment fileBrowserFragment, int tvItem) {
            super(fileBrowserFragment.getContext(), tvItem);
            this.inflater = LayoutInflater.from(fileBrowserFragment.getContext());
            this.browser = fileBrowserFragment;
        }

        public void setCurrentDir(final File dir) {
            browser.currentDir = dir;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Includes the recent rows and the separator when they are present.
            return browser.files.length;
        }

        @Override
        public int getItemViewType(int position) {
            final String[] favorites = browser.recentPaths;
            // Type 1 marks only the separator, at index recentPaths.length. With 2 recent paths
            // that is position 2.
            return (browser.showRecent && (favorites.length > 0) && (position == favorites.length)) ? 1 : 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            int viewType = getItemViewType(position);

            if (view == null) {
                if (viewType == 1) {
                    view = inflater.inflate(LayoutResIds.file_browser_row_header, parent, false);
                    view.setTag(new ViewHolder(view));
                } else {
                    view = inflater.inflate(LayoutResIds.file_browser_row, parent, false);
                    view.setTag(new ViewHolder(view));
                }
            }

            final ViewHolder holder = (ViewHolder) view.getTag();

            final String[] favorites = browser.recentPaths;
            // The separator row returns its header view without binding any data.
            if (browser.showRecent && (favorites.length > 0) && (position == favorites.length)) {
                return view;
            }

            TextView tv;

            if ((position < browser.files.length)) {
                // Recent rows are the positions below recentPaths.length, and only while
                // showRecent is true.
                final boolean isFav = browser.showRecent && position < favorites.length;
                tv = (TextView) view.findViewById(Id.tvItem);
                // Taken from a non-recent row because recent rows are painted gray.
                if ((browser.defaultTextColors == null) && !isFav) {
                    browser.defaultTextColors = tv.getTextColors();
                }
                final File fileOrDir = browser.files[position];
                tv.setText(fileOrDir.getName());
                final ImageView icon = (ImageView) view.findViewById(Id.icPGNIcon);

                if (fileOrDir.isFile()) {
                    if (isFav) {
                        icon.setBackgroundResource(DrawableResIds.ic_pgn_recent);
                    } else if (FileNameUtil.isPgnFile(fileOrDir.getName())) {
                        icon.setBackgroundResource(DrawableResIds.ic_pgn_default);
                    } else {
                        icon.setBackgroundResource(DrawableResIds.ic_file);
                    }

                    if (isFav) {
                        tv.setTextColor(Color.GRAY);
                    } else if ((!TextUtils.isEmpty(browser.selectedFileName)) && browser.selectedFileName.equals(fileOrDir.getName())) {
                        tv.setTextColor(Color.BLUE);
                    } else {
                        tv.setTextColor(browser.defaultTextColors);
                    }
                } else if (fileOrDir.isDirectory()) {
                    // Directories get the folder icon and the captured default color, or black
                    // when no default has been captured yet.
                    icon.setBackgroundDrawable(getContext().getResources().getDrawable(DrawableResIds.ic_folder));
                    if (browser.defaultTextColors != null) {
                        tv.setTextColor(browser.defaultTextColors);
                    } else {
                        tv.setTextColor(Color.BLACK);
                    }
                }
            }

            return view;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every value getItemViewType can return, and type 1 occurs only when
            // showRecent is true.
            return browser.showRecent ? 2 : 1;
        }

        @Override
        public File getItem(int position) {
            // Out-of-range positions give null, and so does the separator position, which stores
            // null.
            if (position >= 0 && position < browser.files.length)
                return browser.files[position];
            else {
                return null;
            }
        }

        public void navigateUp() {
            browser.openEntry(browser.currentDir.getParentFile());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView label = null;

            public ViewHolder(View p) {
                label = (TextView) p.findViewById(Id.tvItem);
            }
        }
    }

    @Override
    public void onDismiss() {
        // Runs when the undo bar goes away without an undo, so the renamed ".pgd" file is deleted
        // for good.
        if (pendingFile != null) {
            // delete the tmp item from trash for good
            final File fileTmp = new File(pendingFile.getAbsolutePath() + ".pgd");
            fileTmp.delete();
        }
    }

    protected void openEntry(final File file) {
        // A null parent, for example above a root, and unreadable entries are ignored without any
        // message.
        if (file == null || !file.canRead()) {
            return;
        }
        if (file.isDirectory()) {
            // Only a successful listing changes the list and posts the directory change, 200 ms
            // later; a failed one leaves the list as it was.
            final File[] subdirs = file.listFiles(createFileFilter(fileType));
            if (subdirs != null) {
                // Clearing showRecent keeps the recent rows from coming back on later refreshes
                // and resumes.
                showRecent = false;
                files = subdirs;
                Arrays.sort(subdirs, new FileNameComparator());
                // The directory switch is posted on handler and runs 200 ms later, after files has
                // already been replaced.
                handler.postDelayed(new OpenDirRunnable(this, file), 200);
            }
        } else {
            // Files go straight to the listener; the host activity then converts .epd files and
            // finishes.
            showRecent = false;
            if (listener != null) {
                listener.onFileChosen(file.getPath());
            }
        }
    }

    @Override
    public void onUndo(Parcelable parcelable) {
        // Reverses moveToTrash by renaming the ".pgd" file back to pendingFile, which must still
        // be set. The UI restore runs through runOnUiThread, which runs at once when already on
        // that thread.
        final File fileTmp = new File(pendingFile.getAbsolutePath() + ".pgd");
        // restaura el nombre de archivo
        fileTmp.renameTo(pendingFile);
        // continua en el ui thread
        getActivity().runOnUiThread(new UndoRestoreRunnable(this));
    }

    /**
     * The host activity implements this. onFileChosen receives file paths from openEntry, and
     * onPathSelected receives a chosen folder.
     */
    interface FileChosenListener {
        void onFileChosen(String fullPath);

        void onPathSelected(String path);
    }


}
