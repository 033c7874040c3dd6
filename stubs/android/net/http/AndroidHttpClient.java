package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Stand-in for the platform's AndroidHttpClient, which is gone from the platform: hands each call
 * on to Apache httpclient, over plain http only (the platform's own old org.apache.http.conn.ssl
 * classes hide httpclient's).
 */
public final class AndroidHttpClient {

  private final CloseableHttpClient client;

  private AndroidHttpClient(final String userAgent) {
    final Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
    client = HttpClients.custom().setUserAgent(userAgent)
        .setConnectionManager(new PoolingHttpClientConnectionManager(registry)).build();
  }

  public static AndroidHttpClient newInstance(final String userAgent) {
    return new AndroidHttpClient(userAgent);
  }

  public HttpResponse execute(final HttpUriRequest request) throws IOException {
    return client.execute(request);
  }

  public <T> T execute(final HttpUriRequest request, final ResponseHandler<? extends T> handler) throws IOException {
    return client.execute(request, handler);
  }

  public void close() {
    try {
      client.close();
    } catch (IOException e) {
      // nothing left to release
    }
  }

}
