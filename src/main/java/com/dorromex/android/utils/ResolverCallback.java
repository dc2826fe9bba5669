package com.dorromex.android.utils;

/**
 * Told when a scanned code starts and stops resolving, so that the scanner can show its progress.
 */
public interface ResolverCallback {

	public void onResolverStarted();

	public void onResolverCompleted();
}
