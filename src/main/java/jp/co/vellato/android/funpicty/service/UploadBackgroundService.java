/*
 * Uploads one picture on the IntentService worker thread. It reads the image file's bounds and
 * bytes, saves the bytes as a ParseFile, then builds and saves a PictureImage that points to that
 * file. Finally it passes the outcome with REQUEST_UPLOAD_IMAGE to
 * ServiceHandler.completeUploadData. The error is null on success; an IOException is wrapped as a
 * ParseException with OTHER_CAUSE, so listeners see one error type.
 */
package jp.co.vellato.android.funpicty.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.io.File;
import java.io.IOException;

import jp.co.vellato.android.funpicty.model.ContentsCategory;
import jp.co.vellato.android.funpicty.model.FunpictyUser;
import jp.co.vellato.android.funpicty.model.PictureImage;
import jp.co.vellato.android.utils.FileEx;
import jp.co.vellato.android.utils.Logger;

/**
 * Saves one PictureImage from the extras "caption", "image_path" and "category" (an object id),
 * then reports through ServiceHandler.
 */
public class UploadBackgroundService extends IntentService {
    public static final int REQUEST_UPLOAD_IMAGE = 1;

    public UploadBackgroundService() {
        super(UploadBackgroundService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ParseException error = null;
        try {
            File file = new File(intent.getStringExtra("image_path"));
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the decode only fills outWidth and outHeight, which
            // become the stored image size; it allocates no pixels.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), opt);

            ParseFile image = new ParseFile(file.getName(), FileEx.readByteArray(file));
            // The file is saved first so the PictureImage saved below can refer to an uploaded
            // file; a failure here skips building and saving the object.
            image.save();
            PictureImage p = new PictureImage();
            p.setImageFile(image);
            p.setImageWidth(opt.outWidth);
            p.setImageHeight(opt.outHeight);
            p.setFileType(FileEx.getSuffix(file.getName()));
            p.setCaption(intent.getStringExtra("caption"));
            // A new post starts at zero likes and zero comments.
            p.setLikeCount(0);
            p.setCommentCount(0);
            // createWithoutData makes a pointer from the category id without fetching the
            // category.
            p.setCategory(ParseObject.createWithoutData(ContentsCategory.class,
                    intent.getStringExtra("category")));
            p.setApplication(ContentsManager.getInstance().getAppByPackageName(getPackageName()));
            p.setAuthor(FunpictyUser.getCurrentUser().getParseUser());
            p.save();
        } catch (ParseException e) {
            Logger.e(e.getMessage(), e);
            error = e;
        } catch (IOException e) {
            Logger.e(e.getMessage(), e);
            // The I/O failure is turned into a ParseException so that completeUploadData always
            // receives one error type.
            error = new ParseException(ParseException.OTHER_CAUSE, e.getMessage());
        }
        // Reached after success with a null error and after either caught exception.
        ServiceHandler.completeUploadData(error, REQUEST_UPLOAD_IMAGE);
    }
}
