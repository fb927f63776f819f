/*
 * Adds a SignPdf action to the core utility plugin and passes every other action to the base
 * class. A thread-pool task parses the JSON request, checks that the input PDF exists, picks a
 * timestamp-named output file in the temp folder and starts SignDocumentActivity with request code
 * 100 and the signing options as extras. onActivityResult then answers the stored callback with
 * code 1 and the output path on RESULT_OK, or code 2 with no path otherwise; codes 3 and 4 are
 * sent as errors before any activity starts.
 */
package com.obrovio.track.plugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.obrovio.core.globals.Path;
import com.obrovio.core.util.FilesUtil;
import com.obrovio.signaturelib.SignDocumentActivity;
import com.obrovio.utils.serializer.JsonHelper;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

public class PGUtilPlugin extends com.obrovio.core.plugins.PGUtilPlugin {

    /**
     * Result codes seen by JavaScript: 1 and 2 arrive in a success reply, 3 and 4 as error codes.
     */
    private final int PDFSIGN_RESULT_OK = 1;
    private final int PDFSIGN_RESULT_CANCEL = 2;
    private final int PDFSIGN_RESULT_BAD_REQUEST = 3;
    private final int PDFSIGN_RESULT_FILE_NOT_FOUND = 4;

    /**
     * Set just before the activity starts and read when its result comes back; a later request
     * replaces it.
     */
    private String mOutputFilePath;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.d("Plugin", action);
        try {
            //region PDFSign
            if ("SignPdf".equals(action)) {
                // Kept in a field so onActivityResult can answer. A new SignPdf call before the
                // result arrives replaces the pending callback; other actions leave it.
                this.callbackContext = callbackContext;
                signPdf(action, args, callbackContext);
                return true;
            }
            //endregion
        } catch (Exception e) {
            error(callbackContext, action, e);
        }

        // Every action other than SignPdf is handled by the base class.
        return super.execute(action, args, callbackContext);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent intent) {
        // The base class sees every result first; only request code 100 is answered here.
        super.onActivityResult(requestCode, resultCode, intent);

        if(requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                sendSignPdfResponse(callbackContext, PDFSIGN_RESULT_OK, mOutputFilePath);
            } else {
                // Any result other than RESULT_OK, not only an explicit cancel, is reported as
                // code 2.
                sendSignPdfResponse(callbackContext, PDFSIGN_RESULT_CANCEL);
            }
        }

    }

//region Private Methods
    private void signPdf(final String action, final JSONArray args,final CallbackContext callbackContext) {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the first argument is read, as a JSON string; an empty array gets the
                    // insufficient-parameters reply.
                    if (args.length() > 0) {
                        String jsonData = args.getString(0);
                        SignPdfRequest request = JsonHelper.fromJson(jsonData, SignPdfRequest.class);
                        signPdf(callbackContext, request);
                    } else {
                        sendInsuficientParams(callbackContext);
                    }
                } catch(Exception e) {
                    // Exceptions on the pool thread occur after execute has returned, so they are
                    // reported here.
                    error(callbackContext, action, e);
                }
            }
        });
    }

    private void signPdf(final CallbackContext callbackContext, SignPdfRequest request) {

        if (request == null) {
            sendErrorResponse(callbackContext, PDFSIGN_RESULT_BAD_REQUEST, "Bad request");
            return;
        }

        // Check file existance
        String filePath = request.getPath();
        // Both an empty path and a path that does not exist yield code 4.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            sendErrorResponse(callbackContext, PDFSIGN_RESULT_FILE_NOT_FOUND, "File not found");
            return;
        }

        // Null when no temp dir is available; the intent then carries a null output path.
        mOutputFilePath = getOutputPdfFilePath();

        // Launch the activity
        Intent intent = new Intent(getActivity(), SignDocumentActivity.class);
        intent.putExtra("input_filepath", request.getPath());
        intent.putExtra("output_filepath", mOutputFilePath);
        // Width and height go as floats, position, x and y as ints, and the two flags as booleans,
        // all taken unchanged from the request.
        intent.putExtra("signature_width", request.getWidth());
        intent.putExtra("signature_height", request.getHeight());
        intent.putExtra("position", request.getPosition());
        intent.putExtra("all_pages", request.isAllPages());
        intent.putExtra("multiple", request.isMultipleSign());
        intent.putExtra("x", request.getX());
        intent.putExtra("y", request.getY());

        cordova.startActivityForResult(this, intent, 100);
    }

    private void sendSignPdfResponse(CallbackContext callbackContext, int resultCode) {
        sendSignPdfResponse(callbackContext, resultCode, null);
    }

    private void sendSignPdfResponse(CallbackContext callbackContext, int resultCode, String path) {
        SignPdfResponse response = new SignPdfResponse();
        response.setResultCode(resultCode);

        // An empty path is treated like null and left unset, so the reply then holds only the
        // result code.
        if (!TextUtils.isEmpty(path)) response.setPath(path);

        try {
            callbackContext.success(getJsonObject(response));
        } catch (JSONException e) {
            // A failed JSON conversion is reported as an error under the SignPdf action.
            error(callbackContext, "SignPdf", e);
        }
    }

    private String getOutputPdfFilePath() {
        // Get the signing output file
        String basePath = Path.getTemporaryDir();
        if (basePath != null) {
            FilesUtil.createDirectory(basePath, false, true);
            String fileName = System.currentTimeMillis() + ".pdf";
            // Joined with no separator, so basePath must already end in one; a base of /tmp/ at
            // 1234 ms gives /tmp/1234.pdf.
            return basePath + fileName;
        } else {
            return null;
        }
    }
    
//endregion

//region Class SignPdfRequest
    private class SignPdfRequest {
        /**
         * Filled only by JsonHelper from the first argument's JSON, since the class has no
         * setters.
         */
        private String path; // PDF file path
        private float width;
        private float height;
        private int position;
        private boolean allPages;
        private boolean multipleSign;
        private int x;
        private int y;

        public String getPath() {
            return path;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }

        public int getPosition() {
            return position;
        }

        public boolean isAllPages() {
            return allPages;
        }

        public boolean isMultipleSign() {
            return multipleSign;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }
//endregion

    private class SignPdfResponse {
        private int resultCode;
        private String path;

        public SignPdfResponse() {

        }

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
