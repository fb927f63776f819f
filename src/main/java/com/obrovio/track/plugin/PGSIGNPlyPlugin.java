/*
 * Sends a PDF path from JavaScript to an external signing app and reports the outcome through a
 * Cordova callback. execute hands the SIGNPly action to a thread-pool task that parses the JSON
 * request, prepares the temp folder and output path, and starts the external activity with request
 * code 1000. The output path is kept in mFilePath and the callback in the inherited
 * callbackContext field, both read by onActivityResult, which replies with the raw result code and
 * that path.
 */
package com.obrovio.track.plugin;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.obrovio.core.globals.Path;
import com.obrovio.core.plugins.BasePlugin;
import com.obrovio.core.util.FilesUtil;
import com.obrovio.utils.serializer.JsonHelper;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PGSIGNPlyPlugin extends BasePlugin {

    /**
     * Request code matched in onActivityResult; results with other codes are not answered here.
     */
    private final int REQUEST_LAUNCH_SIGNPLY = 1000;

    /**
     * Output path of the latest request, read when the result arrives, so a second call before
     * then overwrites it.
     */
    private String mFilePath = "";

    enum SIGNPlyError {
        /**
         * Its value 100 is the error code sent when the request path is empty.
         */
        FileNotFound(100);

        private int value;

        SIGNPlyError(int value) {
            this.value = value;
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stored for every action, so onActivityResult answers whichever callback arrived last.
        this.callbackContext = callbackContext;

    
        Log.d("Plugin", action);
        try {
            if ("SIGNPly".equals(action)) {
                signPly(action, args, callbackContext);
                return true;
            } 
        } catch (Exception e) {
            error(callbackContext, action, e);
        }

        // Cordova treats a false return as an unknown action.
        return false;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent intent) {

        if(requestCode == REQUEST_LAUNCH_SIGNPLY) {
            // Replies with success whatever the result code is, so the JavaScript side must read
            // resultCode.
            sendSIGNPlyResponse(callbackContext, resultCode);
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

//region Private Methods
    private void signPly(final String action, final JSONArray args,final CallbackContext callbackContext) {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty argument array is rejected; otherwise only the first argument is
                    // read, as a JSON string.
                    if (args.length() > 0) {
                        String jsonData = args.getString(0);
                        SIGNPlyRequest request = JsonHelper.fromJson(jsonData, SIGNPlyRequest.class);
                        signPly(callbackContext, request);
                    } else {
                        sendInsuficientParams(callbackContext);
                    }
                } catch(Exception e) {
                    // This runs on the pool thread after execute has returned, so its exceptions
                    // are reported from inside the task.
                    error(callbackContext, action, e);
                }
            }
        });
    }

    private void signPly(final CallbackContext callbackContext, SIGNPlyRequest request) {

        if (request == null) {
            sendInsuficientParams(callbackContext);
            return;
        }

        // Only emptiness is checked here; whether the file exists is not.
        if (TextUtils.isEmpty(request.getPath())) {
            sendErrorResponse(callbackContext, SIGNPlyError.FileNotFound.value, "File not found");
            return;
        }

        File tmpPath = new File(Path.getTemporaryDir());
        if (!tmpPath.exists()) {tmpPath.mkdirs();}

        // Makes the folder relative to the external storage root with backslash separators: if the
        // temp dir were /sd/app/tmp and getExternalPath returned /sd, the extra would be \app\tmp.
        String path = tmpPath.getAbsolutePath().replace(FilesUtil.getExternalPath(),"").replace("/","\\");

        File file = new File(request.getPath());
        File outputFile = new File(tmpPath,file.getName());
        mFilePath = outputFile.getAbsolutePath();

        Intent i = new Intent("com.symedor.signply.EXTERNAL_SIGNPLY");

        i.putExtra("uri", Uri.fromFile(file).toString());
        i.putExtra("savePDF_dir",path);

        cordova.startActivityForResult(this, i, REQUEST_LAUNCH_SIGNPLY);
    }


    private void sendSIGNPlyResponse(CallbackContext callbackContext, int resultCode) {
        JSONObject response = new JSONObject();
        try {
            response.put("resultCode", resultCode);
            response.put("path", mFilePath);
            callbackContext.success(response);
        } catch (JSONException e) {
            // Code 1 marks a failure to build the JSON reply.
            sendErrorResponse(callbackContext, 1, e.getMessage());
        }
    }

 
    
//endregion

//region Class SIGNPlyRequest
    private class SIGNPlyRequest {
        private String path;

        public SIGNPlyRequest(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

    }

    
}
