package com.jalbevex.texttospeech;

import android.app.Activity;
import android.content.Intent;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an app file to a document the user creates through the system picker. The picker's
 * result comes back to MainActivity.onActivityResult under requestCode, which hands it to
 * copyFromIntent.
 */
public class FileCopier {

    /**
     * Differs from MainActivity's request codes (28345-28351) and ImagePicker.pickRequestCode.
     */
    public int requestCode = 28360;

    Activity activity;

    /**
     * The file given to copyToExternal, copied when the result arrives.
     */
    String sourcePath;

    public FileCopier(Activity activity) {

        this.activity = activity;

    }


    /**
     * folder ends with "/". The picker offers name as the new document's name.
     */
    public void copyToExternal(String folder, String name) {

        try {

            this.sourcePath = folder + name;

            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // The picker needs a type; a name it can't type is offered as plain bytes.
            String type = FileUtils.getMimeType(name);
            intent.setType(type != null ? type : "application/octet-stream");
            intent.putExtra(Intent.EXTRA_TITLE, name);
            this.activity.startActivityForResult(intent, this.requestCode);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }


    public void copyFromIntent(Intent data) {

        try (InputStream in = new FileInputStream(this.sourcePath);
             OutputStream out = this.activity.getContentResolver().openOutputStream(data.getData())) {

            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }

            AppHelper.getInstance().showMessage("성공: 외부 저장소로 복사했습니다\n" + FileUtils.getFileName(this.sourcePath));

        } catch (Exception e) {

            e.printStackTrace();
            AppHelper.getInstance().showFailure("외부 저장소로 복사하지 못했습니다\n" + e.getMessage());

        }

    }

}
