/*
 * Lets the user type a post and sends it as JSON in a POST to BaseUrl + "/shop/" + ShopID +
 * "/posts", with the token in a "token" header. The three extras are read once, in onCreate. The
 * request queue is made on the first send and stopped in onDestroy. A success response finishes
 * the activity with RESULT_OK whatever its body; an error turns the button back on so the user can
 * send again.
 */
package io.almezo.publish;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import io.almezo.models.Post;
import io.almezo.post.R;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Publishes a post for the shop in the "ShopID" extra to the server at "BaseUrl", logged in with
 * "Token". The result is RESULT_OK once the server has stored the post.
 */
public class PublishActivity extends AppCompatActivity implements View.OnClickListener {

    private String mShopID;
    private String mBaseUrl;
    private String mToken;
    private EditText mContent;
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        mShopID = getIntent().getStringExtra("ShopID");
        mBaseUrl = getIntent().getStringExtra("BaseUrl");
        mToken = getIntent().getStringExtra("Token");
        mContent = findViewById(R.id.publish_content);
        findViewById(R.id.publish_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The text is trimmed, so input of only spaces counts as empty.
        String content = mContent.getText().toString().trim();
        if (content.isEmpty()) {
            Toast.makeText(this, "请输入动态内容", Toast.LENGTH_SHORT).show();
            return;
        }
        Post post = new Post();
        post.content = content;
        // Only content is set on the new Post before Gson serializes it.
        final String json = new Gson().toJson(post);
        // Disabling the button stops a second send while this request is out. Only the error path
        // turns it back on.
        v.setEnabled(false);
        StringRequest request = new StringRequest(Request.Method.POST, mBaseUrl + "/shop/" + mShopID + "/posts",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        findViewById(R.id.publish_btn).setEnabled(true);
                        Toast.makeText(PublishActivity.this, "发布失败，请检查网络重试", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The token goes in a header named "token", not in the body.
                headers.put("token", mToken);
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                // Encoded as UTF-8, to match the charset declared in getBodyContentType.
                return json.getBytes(StandardCharsets.UTF_8);
            }
        };
        if (mQueue == null) {
            // Built from the application context rather than the activity, and reused for later
            // sends.
            mQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        if (mQueue != null) {
            // mQueue is still null if nothing was ever sent, so the queue is stopped only when one
            // was made.
            mQueue.stop();
        }
        super.onDestroy();
    }
}
