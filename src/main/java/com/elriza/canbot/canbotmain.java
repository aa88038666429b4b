/*
 * Subclass in the app's package that adds nothing to MeAndroidPlayerActivity's behavior.
 */
package com.elriza.canbot;

import com.selvetra.meAndroidPlayer.MeAndroidPlayerActivity;

public class canbotmain extends MeAndroidPlayerActivity {

}
