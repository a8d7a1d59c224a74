package app.network;

import com.sap.sports.mobile.android.network.ex.HttpException;
import com.sap.sports.mobile.android.network.ex.NoBackendSessionException;
import com.sap.sports.mobile.android.network.ex.PaymentRequiredException;
import com.sap.sports.mobile.android.network.request.NetworkRequestLog;
import com.sap.sports.mobile.android.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.account.server.Account2;
import app.account.server.Attachment;
import app.account.server.NavigationHolder;
import app.util.JsonUtils;

/**
 * A request using a <code>multipart/form-data</code> as content-type
 * to upload a JSON model and a list of attachments.
 */
public final class MultipartUploadRequest extends BaseRequest {

    public MultipartUploadRequest(final int timeout) {
        super(timeout);
    }

    /**
     * Constructs a full URL using the given <code>account</code> and
     * <code>relativeUrl</code>; the HTTP method, the relative URL, the
     * multipart name, the model and the attachments are expected to be
     * present in this order.  The request executes an HTTP-request with the
     * given method, content-type <code>multipart/form-data</code> and content
     * <code>model</code> and <code>attachments</code>.  The response is read
     * and returned.
     *
     * @return The response body, or <code>null</code> if none was read
     */
    @Override
    @SuppressWarnings("unchecked")
    public final Object execute(final Account2 account, final Object... parameters)
        throws HttpException, PaymentRequiredException, NoBackendSessionException, IOException {

        // All five parameters are read by position and must be present; a shorter array fails with
        // an index exception before any connection is opened.
        final String method = (String)parameters[0];
        final URL url = buildUrl(account, (String)parameters[1]);
        final String multipartName = (String)parameters[2];
        final String model = (String)parameters[3];
        final List<Attachment> attachments = (List<Attachment>)parameters[4];

        final HttpURLConnection con = (HttpURLConnection)url.openConnection();
        // The start time is taken after the connection is opened, so the time spent in
        // openConnection is not counted in the log.
        long startTimestamp = System.currentTimeMillis();
        long endTimestamp = 0;
        long requestLength = 0;
        long responseLength = 0;
        try {
            con.setConnectTimeout(15000);
            con.setReadTimeout(60000);
            con.setRequestMethod(method);
            con.setDoInput(true);
            // Output is always enabled, because at least the closing boundary is written even when
            // there is no model and no attachments.
            con.setDoOutput(true);
            con.setInstanceFollowRedirects(false);
            con.setUseCaches(false);

            BaseRequest.applyCredentialHeaders(account, con);

            // The CSRF header is sent only when the account holds a token; otherwise the request
            // goes out without one.
            if ((account != null) && (account.sessionCsrfToken != null)) {
                con.setRequestProperty("X-CSRF-Token", account.sessionCsrfToken);
            }

            // A random boundary taken from letters and digits makes it unlikely that the delimiter
            // also appears inside the model or a file's bytes.
            final String boundary = JsonUtils.randomString("1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);

            final OutputStream out = con.getOutputStream();
            // A null model leaves out the JSON part entirely, so the body may contain only
            // attachment parts.
            if (model != null) {
                final StringBuilder sb = new StringBuilder();
                sb.append("--").append(boundary).append("\r\n");
                // The model's part name is written unencoded, while attachment names go through
                // encodeName; only the filename keeps the raw name.
                sb.append("Content-Disposition: form-data; name=\"").append(multipartName).append("\"").append("\r\n");
                sb.append("Content-Type: application/json; charset=utf-8").append("\r\n");
                sb.append("\r\n");
                sb.append(model).append("\r\n");

                final byte[] bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
                out.write(bytes);

                //track how much we send back to backend for statistics
                requestLength += bytes.length;
            }

            if (attachments != null) {
                for (final Attachment attachment : attachments) {
                    final File file = attachment.file;
                    final String name = attachment.label;

                    final StringBuilder sb = new StringBuilder();
                    sb.append("--").append(boundary).append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"");
                    // Each attachment's name is used twice: encoded as the form field name and
                    // unchanged as the filename.
                    sb.append(NavigationHolder.encodeName(name)).append("\"; ");
                    sb.append("filename=\"").append(name).append("\"").append("\r\n");
                    sb.append("Content-Type: ").append(attachment.mimeType).append("\r\n");
                    sb.append("\r\n");

                    final byte[] bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
                    out.write(bytes);

                    // The file's bytes are streamed straight into the request instead of being
                    // loaded into memory first.
                    final FileInputStream inStream = new FileInputStream(file);
                    StreamUtil.copyStream(inStream, out);
                    inStream.close();

                    out.write("\r\n".getBytes(StandardCharsets.UTF_8));

                    //track how much we send back to backend for statistics
                    requestLength += bytes.length + file.length() + 2;
                }
            }

            // The closing delimiter is the boundary with "--" on both sides; the server needs it
            // to know the multipart body is complete.
            final byte[] bytes = ("--" + boundary + "--" + "\r\n").getBytes(StandardCharsets.UTF_8);
            out.write(bytes);
            out.flush();
            out.close();

            //track how much we send back to backend for statistics
            requestLength += bytes.length;

            con.getResponseCode();
            endTimestamp   = System.currentTimeMillis();

            // The status is checked before the session, so an HTTP error is reported ahead of any
            // session problem.
            NavigationHolder.instance.checkStatus(account, con);
            NavigationHolder.instance.checkSession(account, con);

            final String[] ct = NavigationHolder.parseContentType(con.getContentType());
            final InputStream in = con.getInputStream();
            final byte[] response = StreamUtil.readBytes(in);
            in.close();

            //track how much it was that we received for statistics
            responseLength = response == null ? 0 : response.length;

            // The response is decoded with the charset that parseContentType places at index 1 of
            // its result.
            return response == null ? null : new String(response, ct[1]);
        } finally {
            // Logged on success and failure alike. An endTimestamp of 0 means no response arrived,
            // and then the end time is also logged as 0.
            NetworkRequestLog.log(
                MultipartUploadRequest.class,
                account,
                con,
                startTimestamp,
                endTimestamp,
                endTimestamp == 0 ? 0 : System.currentTimeMillis(),
                requestLength,
                responseLength
            );
            con.disconnect();
        }
    }
}
