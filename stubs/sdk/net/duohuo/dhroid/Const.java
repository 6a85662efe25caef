// Stand-in for dhroid's Const (the dhroid framework is served by no registry): the framework's
// settings, public static and not final, because MyApplication assigns them at start.
package net.duohuo.dhroid;

public class Const {

	// inject views and fields when an activity sets its content view
	public static boolean auto_inject = true;

	public static int DATABASE_VERSION = 1;

	public static String netadapter_page_no = "page";

	public static String netadapter_step = "step";

	public static int netadapter_step_default = 20;

	public static String netadapter_timeline = "timeline";

	public static String netadapter_json_timeline = "timeline";

	public static String response_data = "data";

	public static String response_code = "code";

	public static int net_pool_size = 10;

	public static boolean net_error_try = false;
}
