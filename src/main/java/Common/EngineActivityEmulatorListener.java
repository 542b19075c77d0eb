/*
 * Forwards an emulator check result to the game by calling EngineCallback.Do with module
 * SDKSystem, function GetSimulatorType and data "1" or "0".
 */
package Common;

import Emulator.EmulatorHelper;

/**
 * 模拟器回调
 */
class EngineActivityEmulatorListener implements EmulatorHelper.OnEmulatorListener {
    final EngineActivity activity;

    EngineActivityEmulatorListener(EngineActivity base) {
        activity = base;
    }

    @Override
    public void onResult(boolean isSimulator) {
        String param = isSimulator ? "1" : "0";
        EngineCallback.Do("SDKSystem", "GetSimulatorType", param);
    }
}
