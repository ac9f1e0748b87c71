package org.talvevan.mehuan.dorrevik;

public final class R {
	public static final class mipmap {
		public static int icon = 2131492864;

		private mipmap() {
		}
	}

	private R() {
	}
}
