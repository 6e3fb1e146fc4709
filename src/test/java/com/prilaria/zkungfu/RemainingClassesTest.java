package com.prilaria.zkungfu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.IBinder;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.prilaria.zkungfu.activity.IServiceManager;
import com.prilaria.zkungfu.activity.MessageDigest;
import com.prilaria.zkungfu.activity.ServiceManagerNative;
import com.prilaria.zkungfu.activity.ServiceManagerProxy;

/** The digests against known values; the service manager's proxy and native ends through a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class RemainingClassesTest {

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x));
		return s.toString();
	}

	@Test
	public void sha1AndMd5GiveTheKnownDigests() throws Exception {
		byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(MessageDigest.getInstance("SHA-1").digest(abc)));
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update("a".getBytes(StandardCharsets.US_ASCII));
		md5.update("bc".getBytes(StandardCharsets.US_ASCII));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(md5.digest()));
		// it starts over after a digest
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", hex(md5.digest()));
	}

	@Test
	public void theProxyAndTheNativeEndAgreeThroughAParcel() throws Exception {
		final Map<String, IBinder> services = new LinkedHashMap<String, IBinder>();
		ServiceManagerNative manager = new ServiceManagerNative() {
			public IBinder getService(String name) {
				return services.get(name);
			}

			public IBinder checkService(String name) {
				return services.get(name);
			}

			public void addService(String name, IBinder service) {
				services.put(name, service);
			}

			public String[] listServices() {
				return services.keySet().toArray(new String[0]);
			}
		};
		IServiceManager proxy = new ServiceManagerProxy(manager);
		Binder clock = new Binder();
		proxy.addService("clock", clock);
		assertSame(clock, services.get("clock"));
		assertSame(clock, proxy.getService("clock"));
		assertArrayEquals(new String[] { "clock" }, proxy.listServices());
	}
}
