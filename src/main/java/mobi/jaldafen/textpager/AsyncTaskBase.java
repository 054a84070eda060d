package mobi.jaldafen.textpager;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * An HTTP task whose answer body reaches onResult as a ByteSlice; no answer reaches onFailure.
 */
abstract class AsyncTaskBase extends HttpTask {

    /**
     * Null for a status other than 200, a missing body or any failure: a throw here would end on
     * the worker thread with no callback.
     */
    @Override
    protected Object doInBackground() {
        DefaultHttpClient client = null;
        InputStream in = null;
        try {
            client = new DefaultHttpClient();
            HttpResponse response = client.execute(buildRequest());
            // Any status other than exactly 200, including other 2xx codes, counts as no answer.
            if (response.getStatusLine().getStatusCode() != 200) {
                return null;
            }
            HttpEntity entity = response.getEntity();
            in = entity != null ? entity.getContent() : null;
            if (in == null) {
                return null;
            }
            byte[] data = readStream(in);
            // readStream returning null also counts as no answer.
            return data != null ? new ByteSlice(data) : null;
        } catch (Throwable t) {
            return null;
        } finally {
            // Runs on every path, the early returns included, so the stream and the connection
            // manager are always released.
            FileUtils.closeQuietly(in);
            if (client != null) {
                try {
                    client.getConnectionManager().shutdown();
                } catch (Throwable t) {
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // A null result still goes to onResult. ApiTask turns it into onFailure when the cast and
        // parse fail.
        onResult(result);
    }

    @Override
    protected void onCancelled() {
        onFailure();
    }

    protected abstract void onResult(Object result);

    protected void onFailure() {
    }

    final void start(String url) {
        get(url);
    }
}
