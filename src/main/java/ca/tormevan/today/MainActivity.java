package ca.tormevan.today;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Register the native plugin before super.onCreate initializes Capacitor.
    registerPlugin(TodayNativePlugin.class);
    super.onCreate(savedInstanceState);
    // Runs after super.onCreate so every start re-applies the saved launcher alias choice.
    TodayNativePlugin.applyStoredQuietLauncher(this);
  }
}
