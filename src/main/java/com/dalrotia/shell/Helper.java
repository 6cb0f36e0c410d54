package com.dalrotia.shell;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

public class Helper {
	public static String CPU_ABI;
	public static String JNIPPATH;
	public static String new_so_dir;
	public static String PPATH;
	private static int artsdk;
	public static Context CTX;
	public static ClassLoader cl;

	public static String sdkname = "shell";

	public static void installApplicationEx(String app) {

		installApplicationEx(app, Helper.class);
	}

	/**
	 * CTX and artsdk are set before the library loads, so both are already in place when i() runs.
	 */
	public static void install(Application app) {
		sdkname = "shell";
		CTX = app;
		initArtSdk(app);
		// Any Error, including a failed library load, is swallowed and install returns normally;
		// i() is skipped when loading fails.
		try {
			System.loadLibrary("SdkHelper_" + sdkname);
			i();
		} catch (Error error) {
		}
	}

	/**
	 * Fills artsdk from the ART module's version code on API 31 and above. Below that, or when
	 * neither package name resolves, artsdk stays 0.
	 */
	private static void initArtSdk(Context mApplication) {
		StringBuilder stringBuilder = new StringBuilder();
		if (Build.VERSION.SDK_INT >= 31) {
			long versionCode = 0;
			try {
				versionCode = mApplication
						.getPackageManager()
						.getPackageInfo("com.google.android.art",
								PackageManager.MATCH_APEX)
						.getLongVersionCode();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The second module package name is tried only when the first lookup threw or reported
			// 0.
			if (versionCode == 0) {
				try {
					versionCode = mApplication
							.getPackageManager()
							.getPackageInfo("com.android.art",
									PackageManager.MATCH_APEX)
							.getLongVersionCode();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			stringBuilder.append(versionCode);
			String artSdkString = stringBuilder.toString();
			// The first two digits become the level, e.g. 341011000 gives 34. A code of 0 has
			// length 1 and leaves artsdk unchanged.
			if (artSdkString.length() > 2) {
				try {
					artsdk = Integer.parseInt(artSdkString
							.substring(0, 2));
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Overwrites filePath with the asset in 1 KB chunks. An IOException is printed and swallowed,
	 * so the caller gets no failure signal.
	 */
	private static void copyAssetToFile(String fileName, String filePath) {
		try {

			InputStream in = CTX.getAssets().open(fileName);
			File tempFile = new File(filePath);
			OutputStream out = new FileOutputStream(tempFile);

			byte[] buffer = new byte[1024];
			int count = 0;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}

			out.flush();
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static String getCPUABI() {
		// Cached after the first call. Anything but an x86 ABI maps to arm. Empty getprop output
		// makes readLine return null, and the exception from that also lands on arm.
		if (CPU_ABI == null) {
			try {
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(Runtime.getRuntime()
								.exec("getprop ro.product.cpu.abi")
								.getInputStream()));
				String abiString = bufferedReader.readLine();
				if (abiString.contains("x86")) {
					CPU_ABI = "x86";
				} else {
					CPU_ABI = "arm";
				}
			} catch (Exception e) {
				CPU_ABI = "arm";
			}
		}
		return CPU_ABI;
	}

	public static native void attach(Application stubApk, Context thiz);

	public static native void i();

	public static native void installApplicationEx(String app,
			java.lang.Class<?> cmd);

	public static native Object[] makeInMemoryDexElements(
			Object dexPathListObj, List<IOException> suppressedExceptionList,
			String packageName);

	public static native String d(String sourceString);

	/**
	 * API 10 and below reports 2.2; everything newer reports 4.0.
	 */
	public static String getRelease() {
		if (Build.VERSION.SDK_INT <= 10) {
			return "2.2";
		} else {
			return "4.0";
		}
	}

	/**
	 * Byte copy in 4 KB chunks; every exception is printed and swallowed.
	 */
	private static void customBufferStreamCopy(File source, File target) {
		try {
			InputStream fis = new FileInputStream(source);
			OutputStream fos = null;
			try {
				fos = new FileOutputStream(target);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				byte[] buf = new byte[4096];
				int i;
				while ((i = fis.read(buf)) != -1) {
					fos.write(buf, 0, i);
				}
				fis.close();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
