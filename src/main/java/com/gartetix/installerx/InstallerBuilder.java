package com.gartetix.installerx;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import app.source.SourceType;
import request.InstallRequest;
import resolve.ContentSourceLoader;

public class InstallerBuilder {
	private Context context;
	private SourceType type;
	private List<Uri> uris;
	private Set<String> names;
	private boolean exclude;
	private boolean notify;
	private boolean confirm;
	private boolean launchAfter;

	public InstallerBuilder(Context context) {
		this.context = context;
	}

	public InstallerBuilder fromZip(Uri uri) {
		this.type = SourceType.ZIP;
		this.uris = Collections.singletonList(uri);
		return this;
	}

	public InstallerBuilder fromApks(List<Uri> uris) {
		this.type = SourceType.APK_FILES;
		this.uris = uris;
		return this;
	}

	public InstallerBuilder setNotify(boolean notify) {
		this.notify = notify;
		return this;
	}

	public InstallerBuilder setConfirm(boolean confirm) {
		this.confirm = confirm;
		return this;
	}

	public InstallerBuilder setLaunchAfter(boolean launchAfter) {
		this.launchAfter = launchAfter;
		return this;
	}

	/**
	 * names are APK entry names (for APK files, their display names); exclude turns the selection
	 * round, so that all but the named APKs are installed.
	 */
	public InstallerBuilder selectNames(Set<String> names, boolean exclude) {
		this.names = names;
		this.exclude = exclude;
		return this;
	}

	/**
	 * Null when no source was given. APK files outside the selection are dropped here; an APK
	 * set's entries are selected while it is installed.
	 */
	public InstallRequest build() {
		if (this.type == null || this.uris == null || this.uris.isEmpty()) return null;
		InstallRequest request = new InstallRequest(this.type, this.uris, this.names, this.exclude,
				this.notify, this.confirm, this.launchAfter);
		if (this.type == SourceType.APK_FILES) {
			List<Uri> selected = new ArrayList<>();
			for (Uri uri : this.uris) {
				if (request.isSelected(ContentSourceLoader.displayName(this.context, uri))) selected.add(uri);
			}
			request = new InstallRequest(this.type, selected, null, false,
					this.notify, this.confirm, this.launchAfter);
		}
		return request;
	}
}
