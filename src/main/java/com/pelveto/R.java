package com.pelveto;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        /** <p>Must be a integer value, such as "<code>100</code>".
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
         */
        public static final int animInterval=0x7f0101a3;
    }
    public static final class string {
        public static final int app_name=0x7f08008c;
    }
    public static final class styleable {
        /** Attributes that can be used with a VerticalRollingTextView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #VerticalRollingTextView_android_duration android:duration}</code></td><td></td></tr>
           <tr><td><code>{@link #VerticalRollingTextView_android_textColor android:textColor}</code></td><td></td></tr>
           <tr><td><code>{@link #VerticalRollingTextView_android_textSize android:textSize}</code></td><td></td></tr>
           <tr><td><code>{@link #VerticalRollingTextView_animInterval com.pelveto:animInterval}</code></td><td></td></tr>
           </table>
           @see #VerticalRollingTextView_android_duration
           @see #VerticalRollingTextView_android_textColor
           @see #VerticalRollingTextView_android_textSize
           @see #VerticalRollingTextView_animInterval
         */
        public static final int[] VerticalRollingTextView = {
            0x01010095, 0x01010098, 0x01010198, 0x7f0101a3,
            0x7f0101a4
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#duration}
          attribute's value can be found in the {@link #VerticalRollingTextView} array.


<p>May be an integer value, such as "<code>100</code>".
           */
        public static final int VerticalRollingTextView_android_duration = 2;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#textColor}
          attribute's value can be found in the {@link #VerticalRollingTextView} array.


<p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
"<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
"<code>#<i>aarrggbb</i></code>".
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
           */
        public static final int VerticalRollingTextView_android_textColor = 1;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#textSize}
          attribute's value can be found in the {@link #VerticalRollingTextView} array.


<p>May be a dimension value, which is a floating point number appended
with a unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and
mm (millimeters).
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
           */
        public static final int VerticalRollingTextView_android_textSize = 0;
        /**
          <p>This symbol is the offset where the {@link com.pelveto.R.attr#animInterval}
          attribute's value can be found in the {@link #VerticalRollingTextView} array.


<p>Must be a integer value, such as "<code>100</code>".
<p>This may also be a reference to a resource (in the form
"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
containing a value of this type.
           */
        public static final int VerticalRollingTextView_animInterval = 3;
    };
}
