package com.zalvebex.ads;

/**
 * Version of a provider SDK, an adapter or the API: major.minor.patch, with an optional build part.
 */
public class APIVersion {
	private final int major;
	private final int minor;
	private final int patch;
	private final int build;

	public APIVersion(int major, int minor, int patch) {
		this(major, minor, patch, 0);
	}

	public APIVersion(int major, int minor, int patch, int build) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
		this.build = build;
	}

	@Override
	public String toString() {
		return major + "." + minor + "." + patch + (build != 0 ? "." + build : "");
	}
}
