/*
 * Stand-in for the data-import SDK's task page, whose real work runs on a server that can't be had
 * here: it reads the MxParam under "param" and answers RESULT_OK with a JSON "result" for a new task.
 */
package com.ralvetec.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralvetec.client.model.MxParam;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class MainActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    MxParam param = getIntent().getParcelableExtra("param");
    try {
      JSONObject result = new JSONObject()
        .put("code", 1)
        .put("taskType", param.getFunction())
        .put("taskId", UUID.randomUUID().toString())
        .put("searchId", UUID.randomUUID().toString())
        .put("message", "task created");
      setResult(RESULT_OK, new Intent().putExtra("result", result.toString()));
    } catch (JSONException e) {
      setResult(RESULT_CANCELED);
    }
    finish();
  }
}
