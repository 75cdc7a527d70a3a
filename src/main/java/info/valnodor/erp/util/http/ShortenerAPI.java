/*
 * Asks a link-shortening service for a short address. Callers set the target URL and optionally a
 * validity, then call generate, which posts them as a form, parses the JSON reply and joins the
 * returned code to the service's base address. Failures are printed and yield an empty string
 * instead of an exception.
 */
package info.valnodor.erp.util.http;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ShortenerAPI {

    /**
     * Base address used both for the API path and as the prefix of every returned short link.
     */
    private final String URL_SHORT = "https://s.shortlink.example/";
    private final String URL_API = URL_SHORT + "api/";

    private String url;
    private String code;
    private int validateAt;

    public ShortenerAPI setUrl(String url) {
        this.url = url;
        return this;
    }

    public ShortenerAPI setCode(String code) {
        this.code = code;
        return this;
    }

    public ShortenerAPI setValidateAt(int validateAt) {
        this.validateAt = validateAt;
        return this;
    }

    /**
     * A zero validity is replaced by 7 and stays replaced for later calls on the same instance.
     */
    public String generate() {
        String urlShort = "";
        try {
            
            if(validateAt==0)
                validateAt = 7;

            String result = null;

            System.out.println("URL: " + url);
            System.out.println("VALIDATE: " + validateAt);
            
            HttpPost post = new HttpPost(URL_API +"generate");
            post.addHeader("accept", "application/json");
            
            List<NameValuePair> param = new ArrayList<>();
            param.add(new BasicNameValuePair("link", url));
            param.add(new BasicNameValuePair("validateAt", String.valueOf(validateAt)));           
            
            post.setEntity(new UrlEncodedFormEntity(param));

            // Client and response are both closed by try-with-resources, even when parsing throws.
            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                try (CloseableHttpResponse response = httpClient.execute(post)) {

                    result = EntityUtils.toString(response.getEntity());
                    
                    JsonObject jsonObject = new Gson().fromJson(result, JsonObject.class);
                    // Without a code key the result stays empty.
                    if (jsonObject.has("code"))
                        urlShort = URL_SHORT + jsonObject.get("code");
                    System.out.println("RESULT: " + jsonObject);
                }
            } 
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Gson's JsonElement.toString keeps the JSON quotes around a string value, so they are
        // stripped here; a code "abc" ends up as the base address followed by abc.
        return urlShort.replaceAll("\"", "");
    }

}
