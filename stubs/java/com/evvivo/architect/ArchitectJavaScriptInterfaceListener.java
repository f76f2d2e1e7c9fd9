// Stand-in for the evvivo AR SDK, which cannot be had: receives the JSON messages the AR page sends.
package com.evvivo.architect;

import org.json.JSONObject;

public interface ArchitectJavaScriptInterfaceListener {
    void onJSONObjectReceived(JSONObject jsonObject);
}
