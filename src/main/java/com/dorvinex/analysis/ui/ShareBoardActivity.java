/*
 * Draws a chess position from a FEN in the launching intent and lets the user pick a highlight
 * color and then share or save the board as an image. onCreate sets the piece font, board color,
 * flip state, border and pieces, then loads the color and drawable resources that the color grid
 * adapter reads. The share item writes a PNG, wraps it in a FileProvider Uri and offers it through
 * a chooser. The save item writes to the gallery, asking for storage permission first when it is
 * missing. Both paths capture boardFrame, so the image includes the border.
 */
package com.dorvinex.analysis.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.dorvinex.analysis.MyApplication;
import com.dorvinex.analysis.store.StoragePermission;
import com.dorvinex.analysis.store.StoreUtils;
import com.dorvinex.common.controller.PgnGameUtil;
import com.dorvinex.common.imageutil.ScalingUtilities;
import com.dorvinex.common.ui.CommonActivity;
import com.dorvinex.common.util.BoardUtils;
import com.dorvinex.common.util.FileNameUtil;
import com.dorvinex.common.util.PermissionUtils;
import com.dorvinex.common.views.ShareBoardView;

import java.io.File;
import java.io.IOException;

import shared.lib.analysis.ArrayResources;
import shared.lib.analysis.IdResources;
import shared.lib.analysis.LayoutResources;
import shared.lib.analysis.MenuResources;
import app.resources.StringResources;
import app.chess.util.AppUtils;
import app.chess.util.StringRes;

public class ShareBoardActivity extends CommonActivity {
	
	/**
	 * Screen name used for every tracking call in this activity.
	 */
	private static final String activityTag = "ShareBoardActivity";

	/**
	 * Characters of the file name given to saveBitmapToFile; a new String is built from them on
	 * each share.
	 */
	private final static char[] imageFileNameChars = new char[] {'a', 'n', 'a', 'l', 'y', 'z', 'e', '_', 't', 'h', 'i', 's', '_', 'p', 'o', 's', 'i', 't', 'i', 'o', 'n', '.', 'p', 'n', 'g'};
	
	private final static char[] imageNameChars = new char[] {'S', 'h', 'a', 'r', 'e', 'B', 'o', 'a', 'r', 'd', 'I', 'm', 'a', 'g', 'e'};
	/**
	 * Label passed with the "shared" and "saved" tracking events.
	 */
	private final static String imageName = new String(imageNameChars);
	
	/**
	 * Cell backgrounds for the color grid, indexed like colors; both typed arrays are recycled in
	 * onDestroy.
	 */
	private TypedArray drawables;
	private TypedArray pressedDrawables;
	
	/**
	 * Container whose background becomes the border color; capturing it rather than the board view
	 * puts the border in the image.
	 */
	private FrameLayout boardFrame;

	private ShareBoardView boardView;

	/**
	 * Highlight colors; their count sets the number of grid cells.
	 */
	private int[] colors;
	/**
	 * Optional text from the intent; null when the extra is absent or the FEN is empty.
	 */
	private String shareText;
	
	/**
	 * Grid position drawn with the pressed drawable; starts at the first color.
	 */
	int selectedIndex = 0;

	/**
	 * position must be a valid index into colors, or the array access throws.
	 */
	final void highlightColorAt(int position) {
		boardView.setHighlightColor(colors[position]);
	}
	
	/**
	 * Must run after colors and both typed arrays are loaded, because the adapter reads them.
	 */
	private void setupColorGrid() {
		final GridView colorGrid = (GridView) findViewById(IdResources.colorGrid);
		final ColorGridAdapter colorAdapter = new ColorGridAdapter(this);
		colorGrid.setAdapter(colorAdapter);
		
		colorGrid.setOnItemClickListener(new ShareItemClickListener(this, colorAdapter));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StoreUtils.trackActivityScreen(this, activityTag, ShareBoardActivity.class);
		
		setContentView(LayoutResources.share_board_layout);

		boardFrame = (FrameLayout) findViewById(IdResources.boardLayout);
		boardView = (ShareBoardView) findViewById(IdResources.shareBoardView);
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// The piece setting is stored as a string, so a non-numeric value makes parseInt throw and
		// onCreate fail.
		final int font = Integer.parseInt(settings.getString("key_piece", "0"));
		boardView.setFont(font);
		
		Intent intent = getIntent();
		if (intent != null) {
			String fen = PgnGameUtil.getFenExtra(this, intent);
			// With an empty FEN only a toast appears and the board is left unset, but the activity
			// stays open.
			if (TextUtils.isEmpty(fen)) {
				Toast.makeText(this, StringResources.invalid_fen, Toast.LENGTH_LONG).show();
			} else {
				byte[] pieces = PgnGameUtil.fenToPieceBytes(fen);
				
				// Board color 3 is used when the intent carries no color extra.
				int boardColor = intent.getIntExtra("extra_board_color", 3);
				boardView.setColor(boardColor);

				boolean flipBoard = intent.getBooleanExtra("flipped", false);
				boardView.setFlipped(flipBoard);

				if(flipBoard) {
					// The piece bytes are rotated 180 degrees in addition to setting the view's
					// flipped flag, so the bytes match the flipped orientation.
					pieces = BoardUtils.rotate180(pieces);
				}
				// Color.parseColor throws IllegalArgumentException if the view's border string is
				// not a color it understands.
				int borderColor = Color.parseColor(boardView.getBorderColor());
				boardFrame.setBackgroundColor(borderColor);
				
				shareText = intent.getStringExtra("share_text");
				boardView.setBoard(pieces);
			}
		}

		pressedDrawables = getResources().obtainTypedArray(ArrayResources.share_board_drawable_pressed);
		drawables = getResources().obtainTypedArray(ArrayResources.share_board_drawable);
				
		colors = getResources().getIntArray(ArrayResources.share_board_colors);
		
		// Called last because getCount reads colors.length.
		setupColorGrid();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuResources.menu_share_board, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// These can still be null if onCreate threw before loading them.
		if(pressedDrawables != null) {
			pressedDrawables.recycle();
		}
		if(drawables != null) {
			drawables.recycle();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == IdResources.menu_share) {
			try {
				final Bitmap bmp = captureBoardBitmap();
				File file = FileNameUtil.saveBitmapToFile(bmp, this, new String(imageFileNameChars));
				// A null file ends the share silently, with no toast.
				if (file != null) {
					// The authority is the package name plus ".provider", which must match a
					// FileProvider declared with that authority.
					Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
					if (uri != null) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						
						intent.setType("image/png");
						final String marketUrl = StoreUtils.getMarketUrl(this);
						final String appName = getString(StringResources.app_name);
						// Example: with shareText "White to move" the text is "White to move", a
						// newline, then the sent-via message, and the subject is set only when
						// shareText is non-empty.
						String message = getString(StringResources.sent_via, appName, marketUrl);
						if (!TextUtils.isEmpty(shareText)) {
							message = shareText + "\n" + message;
							intent.putExtra(Intent.EXTRA_SUBJECT, shareText);
						}
						intent.putExtra(Intent.EXTRA_TEXT, message);
						
						intent.putExtra(Intent.EXTRA_STREAM, uri);
						startActivityForResult(Intent.createChooser(intent, getString(StringResources.share_position_image)), 3);
						StoreUtils.trackScreen(activityTag, imageName, "shared", (MyApplication) getApplication(), "");
					} else {
						Toast.makeText(this, StringResources.error, Toast.LENGTH_LONG).show();
					}
				}
			} catch (IOException e) {
				Toast.makeText(this, StringResources.msg_error_saving_image, 
						Toast.LENGTH_SHORT).show();
			}
		}
		else if (item.getItemId() == IdResources.menu_save) {
			if (StoragePermission.hasStoragePermission(this)) {
				saveBoardImage();
			} else {
				// Request code 1 brings the result back to onRequestPermissionsResult, which
				// performs the save once access is granted.
				PermissionUtils.requestStoragePermission(this, 1);
			}
		}
		// The super call runs for every item, including the two handled here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array counts as a denial; denial shows a toast and closes the activity
		// whatever the request code.
		if ((grantResults.length > 0)
				&& (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
			if (requestCode == 1) {
				saveBoardImage();
			}
		} else {
			Toast.makeText(this, StringRes.permission_err_read_write_storage, Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	Bitmap captureBoardBitmap() {
		final View localView = boardFrame;
		localView.getBackground();
		localView.setDrawingCacheEnabled(true);
		// The drawing cache holds a bitmap of the frame as currently drawn; it is passed to
		// ScalingUtilities.scaleBitmap, and its result is returned.
		localView.buildDrawingCache();
		Bitmap drawingCache = localView.getDrawingCache();

		return ScalingUtilities.scaleBitmap(drawingCache, 640, true);
	}

	public void saveBoardImage() {
		final Bitmap bmp = captureBoardBitmap();
		// saveScreenshot reports success as a boolean, which chooses between the saved toast with
		// tracking and the error toast.
		if (AppUtils.saveScreenshot(this, bmp, "AnalyzeThis")) {
			Toast.makeText(this, StringResources.saved_image_to_gallery, Toast.LENGTH_LONG).show();
			StoreUtils.trackScreen(activityTag, imageName, "saved", (MyApplication) getApplication(), "");
		} else {
			Toast.makeText(this, StringResources.msg_error_saving_image, 
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Supplies one grid cell per highlight color, using only positions; getItem returns null
	 * because no item object is needed. drawables and pressedDrawables need an entry for every
	 * position of colors.
	 */
	static class ColorGridAdapter extends BaseAdapter {
		private ShareBoardActivity boardActivity;
		private LayoutInflater inflater;

		public ColorGridAdapter(final ShareBoardActivity context) {
			boardActivity = context;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return boardActivity.colors.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int pos, View convertView, final ViewGroup parent) {
			final int resId;
			// Only the cell at selectedIndex gets the pressed drawable; a change to selectedIndex
			// shows only once the grid redraws its cells.
			if (boardActivity.selectedIndex == pos) {
				resId = boardActivity.pressedDrawables.getResourceId(pos, 0);
			} else {
				resId = boardActivity.drawables.getResourceId(pos, 0);
			}

			View view;
			// Recycled cell views are reused, and only their background is reset.
			if (convertView == null) {
				view = inflater.inflate(LayoutResources.color_grid_cell, parent, false);
			} else {
				view = convertView;
			}

			view.setBackgroundResource(resId);

			return view;
		}
	}
	
	/**
	 * Its single View parameter matches the layout onClick signature; it resets the board view's
	 * paints.
	 */
	public void reset(View v) {
		boardView.initPaints();
	}
}
