package mobi.jaldafen.textpager;

import android.app.ProgressDialog;
import android.widget.Toast;

import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a batch of offer requests to the server behind a progress dialog; the answer is one JSON
 * object keyed like the requests.
 */
abstract class ApiTask extends AsyncTaskBase {
    final ActivationActivity host;
    private String failText;
    private ProgressDialog dialog;
    private JSONObject answer;

    ApiTask(ActivationActivity host) {
        this.host = host;
        attach(host.binding);
    }

    final void execute(String waitText, String failText, ApiRequest... requests) {
        this.failText = failText;
        // The dialog is shown before the body is built, so a failure below still has a dialog for
        // onFailure to dismiss.
        this.dialog = ProgressDialog.show(this.host, null, waitText);
        try {
            JSONObject json = new JSONObject();
            // put replaces an existing key, so of two requests with the same type only the last is
            // sent.
            for (ApiRequest request : requests) {
                json.put(request.type.name(), request.body);
            }
            StringEntity entity = new StringEntity(json.toString(), "UTF-8");
            entity.setContentType("application/json");
            // Joined with no separator, so server_url has to end with its own trailing slash.
            postEntity(this.host.getString(R.string.server_url) + "api", entity);
        } catch (Exception e) {
            // A failure while building or posting is reported the same way as a failed answer.
            onFailure();
        }
    }

    @Override
    protected final void onResult(Object result) {
        // Dismissed before parsing, so both the success and the failure path leave no dialog
        // behind.
        dismissDialog();
        try {
            this.answer = new JSONObject(((ByteSlice) result).asString("UTF-8"));
        } catch (Exception e) {
            // An answer that is not JSON counts as a failure.
            onFailure();
            return;
        }
        runOfferFlow();
    }

    @Override
    protected final void onFailure() {
        dismissDialog();
        // failText comes from execute; onCancelled in AsyncTaskBase also ends up here.
        Toast.makeText(this.host, this.failText, Toast.LENGTH_LONG).show();
        super.onFailure();
    }

    protected abstract void runOfferFlow();

    /**
     * The answer's object for that type, or an empty one.
     */
    final JSONObject response(OfferType type) {
        JSONObject json = this.answer != null ? this.answer.optJSONObject(type.name()) : null;
        // A fresh empty object on each call, so anything put into it is not kept.
        return json != null ? json : new JSONObject();
    }

    final boolean isFinished() {
        // With no answer or no "finished" key this reads as false.
        return response(OfferType.AWARD).optBoolean("finished");
    }

    private void dismissDialog() {
        if (this.dialog != null) {
            // The host may be finishing, and its window then refuses the dismiss.
            try {
                this.dialog.dismiss();
            } catch (Throwable t) {
            }
            this.dialog = null;
        }
    }

    static ApiRequest idRequest(String id) {
        JSONObject body = new JSONObject();
        try {
            body.put("id", id);
        } catch (JSONException e) {
        }
        // Sent under the key "ID".
        return new ApiRequest(OfferType.ID, body);
    }

    /**
     * Reports the packages of the given OfferApp records.
     */
    static ApiRequest localApkRequest(boolean installed, List apps) {
        JSONArray pkgs = new JSONArray();
        Iterator it = apps.iterator();
        while (it.hasNext()) {
            // Only package names go to the server, not the toast or intent of each record.
            pkgs.put(((OfferApp) it.next()).packageName());
        }
        JSONObject body = new JSONObject();
        try {
            body.put("installed", installed);
            body.put("pkgs", pkgs);
        } catch (JSONException e) {
        }
        // Sent under AWARD, the same key isFinished reads from the answer.
        return new ApiRequest(OfferType.AWARD, body);
    }
}
