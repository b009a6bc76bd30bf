/*
 * Shares a chess position given as FEN by drawing it with the board view onto a bitmap, scaling
 * it, saving it to a file and offering it to a share chooser with type image/png. shareImage calls
 * createBoardImage and starts the chooser only when a file comes back, returning whether it did.
 */
package com.dorvinex.common.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import app.chess.util.StringRes;

import com.dorvinex.common.views.NewBaseBoardView;
import com.dorvinex.common.imageutil.ScalingUtilities;

import java.io.File;
import java.io.IOException;

public class ShareUtils {

    public static boolean shareImage(Context context, String title, String fen, NewBaseBoardView boardView, String imageName) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_TEXT, title);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(StringRes.share_puzzle_msg1));

        File fileInfo = createBoardImage(context, fen, boardView, imageName);
        boolean shared = false;

        if (fileInfo != null) {
            // The authority is the package name plus ".provider", so it must match a FileProvider
            // authority the app declares.
            Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", fileInfo);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            context.startActivity(Intent.createChooser(intent, context.getString(StringRes.share_puzzle)));
            shared = true;
        }
        return shared;
    }

    private static File createBoardImage(Context context, String fen, NewBaseBoardView boardView, String imageName) {
        // The bitmap takes the view's current size, so the view must already be laid out, since a
        // zero width or height makes createBitmap throw; RGB_565 keeps no alpha.
        Bitmap bitmap = Bitmap.createBitmap(boardView.getWidth(), boardView.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);

        byte[] board = BoardUtils.boardFromFen(fen);
        File file = null;
        // A FEN that yields no board skips drawing and saving, so null is returned and nothing is
        // shared.
        if (board != null) {
            boardView.drawBoard(canvas, board, boardView.getColor());
            boardView.drawCoordinates(canvas);

            // Resize the bitmap for shareing
            bitmap = ScalingUtilities.scaleBitmap(bitmap, 640, true);
            try {
                // A failed save is swallowed and leaves file null, which shareImage reports as
                // false.
                file = FileNameUtil.saveBitmap(bitmap, context, imageName);
            } catch (IOException ignore) {
            }
        }

        return file;
    }
}
