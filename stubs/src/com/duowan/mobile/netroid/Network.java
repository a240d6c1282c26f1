// Stands in for Netroid's Network (com.duowan.mobile.netroid): performs a request over HTTP.
package com.duowan.mobile.netroid;

public interface Network {

    /** Sends the request, retrying as its policy allows, and returns the answer's body. */
    Response performRequest(Request<?> request) throws NetroidError;

    /** A successful answer: its body and the charset it is written in. */
    final class Response {
        public final byte[] data;
        public final String charset;

        public Response(byte[] data, String charset) {
            this.data = data;
            this.charset = charset;
        }
    }
}
