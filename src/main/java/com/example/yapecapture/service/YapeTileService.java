/*
 * Quick Settings tile that shows whether YapeNotificationListenerService is running and toggles it
 * when tapped. updateTile reads the listener's static running flag and sets the tile's state and
 * label from it. onStartListening refreshes the tile whenever it becomes visible. onClick sends a
 * stop or a start intent to the listener service, then schedules a refresh 800 ms later on the
 * main looper so the tile can reflect the service's new state.
 */
package com.example.yapecapture.service;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

public final class YapeTileService extends TileService {
    public static final void refreshTile(YapeTileService service) {
        service.updateTile();
    }

    private final void updateTile() {
        Tile tile = getQsTile();
        // getQsTile returns null while the tile is not bound, so there is nothing to update yet.
        if (tile == null) return;
        boolean isRunning = YapeNotificationListenerService.Companion.isInstanceRunning();
        tile.setState(isRunning ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
        tile.setLabel(isRunning ? "Yape: ACTIVO" : "Yape: INACTIVO");
        tile.updateTile();
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        updateTile();
    }

    @Override
    public void onClick() {
        super.onClick();
        boolean isRunning = YapeNotificationListenerService.Companion.isInstanceRunning();

        if (isRunning) {
            Intent intent = new Intent(this, YapeNotificationListenerService.class);
            intent.setAction(YapeNotificationListenerService.ACTION_STOP_SERVICE);
            startService(intent);
        } else {
            try {
                ComponentName listener = new ComponentName(this, YapeNotificationListenerService.class);
                // Asking the system to rebind the listener can throw; the catch still sends the
                // same start intent, so a tap always tries to start the service.
                NotificationListenerService.requestRebind(listener);

                Intent intent = new Intent(this, YapeNotificationListenerService.class);
                intent.setAction(YapeNotificationListenerService.ACTION_START_FOREGROUND);
                startService(intent);
            } catch (Exception e) {
                Intent intent = new Intent(this, YapeNotificationListenerService.class);
                intent.setAction(YapeNotificationListenerService.ACTION_START_FOREGROUND);
                startService(intent);
            }
        }

        // An immediate refresh would read the running flag before the service has reacted to the
        // intent, so the tile would show the old state.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            refreshTile(this);
        }, 800);
    }
}
