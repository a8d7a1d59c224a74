// Copy of a served library (androidx.preference:preference): PreferenceFragmentCompat.addPreferencesFromResource
// (with PreferenceManager.inflateFromResource and setPreferenceScreen) as R8 inlined it into
// SettingsFragment.onCreatePreferences, moved here unchanged; SettingsFragment now calls
// addPreferencesFromResource(2132148226). Not compiled (build-excluded.txt).

		// inflate the preferences from XML and install them as the root screen
		z_2 preferenceManager = b;
		/**
		 * Called before the manager exists, this fails at once instead of dereferencing null
		 * further down.
		 */
		if (preferenceManager == null) {
			throw new RuntimeException("This should be called after super.onCreate.");
		}
		Context context = requireContext();
		// The XML is inflated into the existing root screen, and the manager's edit mode is held
		// while doing so. The batched editor is then applied.
		PreferenceScreen rootScreen = b.g;
		preferenceManager.e = true;
		I2.y_2 preferenceInflater = new I2.y_2(context, preferenceManager);
		XmlResourceParser parser = context.getResources().getXml(2132148226);
		PreferenceGroup inflated;
		/**
		 * The parser is closed in finally, so an inflation error does not leave the XML resource
		 * open.
		 */
		try {
			inflated = preferenceInflater.c(parser, rootScreen);
		} finally {
			parser.close();
		}
		/**
		 * The inflated group is cast to PreferenceScreen; a resource whose root is another group
		 * type would throw ClassCastException here.
		 */
		PreferenceScreen screen = (PreferenceScreen) inflated;
		screen.k(preferenceManager);
		SharedPreferences.Editor pendingEditor = preferenceManager.d;
		/**
		 * Editor.apply updates the in-memory preferences at once and writes to disk
		 * asynchronously; with no pending editor nothing is written.
		 */
		if (pendingEditor != null) {
			pendingEditor.apply();
		}
		preferenceManager.e = false;
		z_2 currentManager = b;
		PreferenceGroup oldScreen = currentManager.g;
		// The screen is only swapped and a rebind posted when it really changed. A pending message
		// is not posted twice.
		if (screen != oldScreen) {
			if (oldScreen != null) {
				oldScreen.n();
			}
			currentManager.g = screen;
			g_3 = true;
			if (r) {
				Handler handler = this.v;
				if (!handler.hasMessages(1)) {
					handler.obtainMessage(1).sendToTarget();
				}
			}
		}

