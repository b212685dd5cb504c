/* Stand-in for a shrunk Fresco name (drawee a.a.a_2): a.b() hands on to Fresco for a new controller builder. */
package com.facebook.drawee.a.a;

public final class a_2 {
	public static final class a {
		public static c_2 b() {
			return new c_2();
		}
	}
}
