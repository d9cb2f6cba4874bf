/*
 * Part of the Robolectric device (the host), not of the app: Android keeps the GpsStatus listener APIs for apps
 * that target SDK 30 or lower (this app does), while Robolectric's LocationManager shadow refuses them on every
 * device above SDK 30. This shadow keeps them, in the list that ShadowLocationManager.getGpsStatusListeners() reads,
 * and getGpsStatus, which gives the satellites of the last GnssStatus given to simulateGnssStatus. It also keeps
 * GpsStatus.NmeaListener (a no-op since SDK 30), fed like the newer NMEA listeners by simulateNmeaMessage.
 * It is set for all tests in src/test/resources/robolectric.properties.
 */
package stubdevice;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Handler;

import java.lang.reflect.Field;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@Implements(LocationManager.class)
public class LegacyGpsLocationManager extends ShadowLocationManager {
	private GnssStatus gnssStatus = new GnssStatus.Builder().build();

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		synchronized (listeners()) {
			listeners().add(listener);
		}
		return true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		synchronized (listeners()) {
			listeners().remove(listener);
		}
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		return GpsStatus.create(gnssStatus, 0);
	}

	@Override
	public void simulateGnssStatus(GnssStatus status) {
		gnssStatus = status;
		super.simulateGnssStatus(status);
	}

	@Implementation
	protected boolean addNmeaListener(GpsStatus.NmeaListener listener) {
		return addNmeaListener((message, timestamp) -> listener.onNmeaReceived(timestamp, message), new Handler());
	}

	@SuppressWarnings("unchecked")
	private Set<GpsStatus.Listener> listeners() {
		try {
			Field f = ShadowLocationManager.class.getDeclaredField("gpsStatusListeners");
			f.setAccessible(true);
			return (Set<GpsStatus.Listener>) f.get(this);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
