/*
 * Replaces a response's entity with a decompressing wrapper when its Content-Encoding lists gzip.
 * Other responses are left as they are.
 */
package com.cybeto.sdk.common;

import com.cybeto.sdk.common.util.Logger;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Unpacks gzip-encoded response bodies for the api client.
 */
class ResponseInterceptor implements HttpResponseInterceptor {

    final BaseApiClient client;

    ResponseInterceptor(BaseApiClient client) {
        this.client = client;
    }

    @Override
    public void process(HttpResponse response, HttpContext context) {
        HttpEntity entity = response.getEntity();
        // A response with no entity, or with no Content-Encoding header, gets a null encoding here
        // and is left untouched.
        Header encoding = entity == null ? null : entity.getContentEncoding();
        if (encoding == null) {
            return;
        }
        // The header may list several codings. The first gzip match, compared case-insensitively,
        // wins.
        for (HeaderElement codec : encoding.getElements()) {
            if (codec.getName().equalsIgnoreCase("gzip")) {
                Logger.debug(client.logTag, "Decompressing gzip response");
                response.setEntity(new BaseApiClient.GzipDecompressingEntity(entity));
                // Returning after the first match ensures the entity is wrapped only once, even if
                // gzip is listed twice.
                return;
            }
        }
    }
}
