// Stand-in for ExoPlayer's OkHttp extension (com.google.android.exoplayer2.ext.okhttp, the
// extension-okhttp library), which no registry reached here serves. Only the members the app
// calls. It does the real work by handing every request to ExoPlayer's own served
// DefaultHttpDataSource (HttpURLConnection), with the caller's user agent and the OkHttp client's
// timeouts and redirect settings. The client itself carries no request: the app's client
// (RetrofitHelper.getVideoClient) only sets the platform's own trust manager, which is what
// HttpURLConnection uses anyway.
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import okhttp3.OkHttpClient;

public final class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    private final OkHttpClient mClient;
    private final String mUserAgent;

    /**
     * @param client    the client whose connect and read timeouts and redirect settings are used
     * @param userAgent the User-Agent header sent with every request
     */
    public OkHttpDataSourceFactory(OkHttpClient client, String userAgent) {
        mClient = client;
        mUserAgent = userAgent;
    }

    /**
     * The live default request properties are handed on, so properties set on this factory later
     * still reach the data sources it made. A transfer listener, when there is one, is added to the
     * data source by its user (e.g. DefaultDataSource).
     */
    @Override
    protected HttpDataSource createDataSourceInternal(
            HttpDataSource.RequestProperties defaultRequestProperties) {
        // OkHttp follows http <-> https redirects only when both redirect switches are on.
        boolean allowCrossProtocolRedirects = mClient.followRedirects()
                && mClient.followSslRedirects();
        return new DefaultHttpDataSource(mUserAgent, mClient.connectTimeoutMillis(),
                mClient.readTimeoutMillis(), allowCrossProtocolRedirects, defaultRequestProperties);
    }
}
