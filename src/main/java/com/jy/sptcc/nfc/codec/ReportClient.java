package com.jy.sptcc.nfc.codec;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;

/**
 * Posts a request text (HttpClient2.encode) to the card host and returns its answer.
 */
public final class ReportClient {
    /** The card host's URL; set it before sending (the card-host stand-in points it at itself). */
    public static String host;

    private ReportClient() {
    }

    /**
     * Returns {HTTP status, reply body}; the body is "" when the host sent none.
     */
    public static String[] sendReport(String request) throws Exception {
        PostMethod post = new PostMethod(host);
        try {
            post.setRequestEntity(new StringRequestEntity(request, "text/plain", "US-ASCII"));
            int status = new HttpClient().executeMethod(post);
            String body = post.getResponseBodyAsString();
            return new String[]{String.valueOf(status), body == null ? "" : body};
        } finally {
            post.releaseConnection();
        }
    }
}
