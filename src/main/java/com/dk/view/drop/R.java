package com.dk.view.drop;

public final class R {

	public static final class string {

		public static final int action_settings = 2131165218;
		public static final int app_name = 2131165219;
		public static final int hello_world = 2131165257;

	}

	public static final class style {

		public static final int AppTheme = 2131296421;

	}

	public static final class layout {

		public static final int view_drop = 2130903416;

	}

	public static final class drawable {

		public static final int ic_launcher = 2130838678;

	}

	public static final class dimen {

		public static final int activity_horizontal_margin = 2131230741;
		public static final int activity_vertical_margin = 2131230801;

	}

}
