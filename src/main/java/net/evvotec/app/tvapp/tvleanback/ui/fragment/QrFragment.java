/*
 * Declares a class with no fields or methods.
 */
package net.evvotec.app.tvapp.tvleanback.ui.fragment;

public class QrFragment {
}
