/*
 * Linear layout that holds a string builder presized to 100 characters and an empty list of text
 * views; both constructors set these up the same way, so the fields are ready whether the view is
 * built in code or inflated from XML.
 */
package com.meldelix.toybox.benchmark.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class BenchmarkLayout extends LinearLayout {
	private StringBuilder builder;
	private ArrayList<TextView> textViews;

	public BenchmarkLayout(Context context) {
		super(context);
		builder = new StringBuilder();
		builder.ensureCapacity(100);
		textViews = new ArrayList<TextView>();
	}

	public BenchmarkLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		builder = new StringBuilder();
		builder.ensureCapacity(100);
		textViews = new ArrayList<TextView>();
	}
}
