package com.obrovio.core.plugins;

import android.app.Activity;

import com.google.gson.Gson;
import com.obrovio.core.globals.Global;
import com.obrovio.core.managers.AMPLogManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's Cordova plugins. Every error reaches JavaScript in one shape: a JSON object with
 * the code and the message.
 */
public class BasePlugin extends CordovaPlugin {

    /** Kept by execute so that onActivityResult can answer the same call. */
    protected CallbackContext callbackContext;

    /** Errors shared by all plugins; the ordinal is sent as the code. */
    public enum CommonError {
        GenericError
    }

    public Activity getActivity() {
        return cordova.getActivity();
    }

    protected void error(CallbackContext callbackContext, String action, Exception e) {
        AMPLogManager.error(action + ": " + Global.getStackTrace(e));
        sendErrorResponse(callbackContext, CommonError.GenericError.ordinal(), e.getMessage());
    }

    protected void sendInsuficientParams(CallbackContext callbackContext) {
        sendErrorResponse(callbackContext, CommonError.GenericError.ordinal(), "Parámetros insuficientes");
    }

    protected void sendErrorResponse(CallbackContext callbackContext, int code, String message) {
        JSONObject error = new JSONObject();
        try {
            error.put("code", code);
            error.put("message", message);
        } catch (JSONException e) {
            AMPLogManager.error(Global.getStackTrace(e));
        }
        callbackContext.error(error);
    }

    protected void sendErrorResponse(CallbackContext callbackContext, int code) {
        sendErrorResponse(callbackContext, code, null);
    }

    protected void sendErrorResponse(int code) {
        sendErrorResponse(callbackContext, code);
    }

    protected void sendNoResult(CallbackContext callbackContext) {
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.NO_RESULT));
    }

    protected JSONObject getJsonObject(Object object) throws JSONException {
        return new JSONObject(new Gson().toJson(object));
    }
}
