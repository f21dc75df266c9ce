// Stands in for ListViewAnimations' ArrayAdapter under the package the app imports: hands on to the served library (com.nhaarman.listviewanimations 2.6.0).
package com.mibedor.feecha.android.ui.animatedlist;

public abstract class ArrayAdapter<T> extends com.nhaarman.listviewanimations.ArrayAdapter<T> {
}
