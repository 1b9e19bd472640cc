package com.drademex.letricktip;

public final class R {

    public static final class array {
        public static final int categoryspinner = 2131034112;
    }

    public static final class attr {
    }

    public static final class drawable {
        public static final int dance = 2130837504;
        public static final int dancing = 2130837505;
        public static final int donate = 2130837506;
        public static final int freestyle = 2130837507;
        public static final int freestyle_bak = 2130837508;
        public static final int hicon = 2130837509;
        public static final int ic_launcher = 2130837510;
        public static final int icon = 2130837511;
        public static final int letricktipicon = 2130837512;
        public static final int logo = 2130837513;
        public static final int mall = 2130837514;
        public static final int pool = 2130837515;
        public static final int slide = 2130837516;
        public static final int sliding = 2130837517;
    }

    public static final class id {
        public static final int adView = 2131099686;
        public static final int admob = 2131099685;
        public static final int alpha_bar = 2131099660;
        public static final int alpha_label = 2131099659;
        public static final int alpha_text = 2131099661;
        public static final int background = 2131099674;
        public static final int blue_bar = 2131099657;
        public static final int blue_label = 2131099656;
        public static final int blue_text = 2131099658;
        public static final int button1 = 2131099690;
        public static final int cancel = 2131099664;
        public static final int categoryspinner = 2131099677;
        public static final int check = 2131099681;
        public static final int color_preview = 2131099662;
        public static final int dasd = 2131099671;
        public static final int descript = 2131099673;
        public static final int detailedcheck = 2131099672;
        public static final int exampleview = 2131099687;
        public static final int green_bar = 2131099654;
        public static final int green_label = 2131099653;
        public static final int green_text = 2131099655;
        public static final int hor = 2131099668;
        public static final int imageButton1 = 2131099679;
        public static final int imageButton3 = 2131099678;
        public static final int imageView1 = 2131099675;
        public static final int itemview = 2131099680;
        public static final int l = 2131099683;
        public static final int layoutkeeper = 2131099666;
        public static final int main = 2131099649;
        public static final int main_purchase_yes = 2131099676;
        public static final int message = 2131099648;
        public static final int ok = 2131099663;
        public static final int red_bar = 2131099651;
        public static final int red_label = 2131099650;
        public static final int red_text = 2131099652;
        public static final int sv = 2131099665;
        public static final int textView1 = 2131099688;
        public static final int textView2 = 2131099689;
        public static final int textpart = 2131099682;
        public static final int thumb = 2131099684;
        public static final int title = 2131099669;
        public static final int vid = 2131099670;
        public static final int webview_compontent = 2131099667;
    }

    public static final class layout {
        public static final int billing_not_supported = 2130903040;
        public static final int color_layout = 2130903041;
        public static final int description = 2130903042;
        public static final int inappbilling = 2130903043;
        public static final int list_header = 2130903044;
        public static final int list_item = 2130903045;
        public static final int main = 2130903046;
        public static final int mainad = 2130903047;
        public static final int settings = 2130903048;
    }

    public static final class string {
        public static final int android_test_canceled = 2130968588;
        public static final int android_test_item_unavailable = 2130968590;
        public static final int android_test_purchased = 2130968589;
        public static final int android_test_refunded = 2130968591;
        public static final int app_name = 2130968577;
        public static final int billing_not_supported_message = 2130968580;
        public static final int billing_not_supported_title = 2130968579;
        public static final int buy = 2130968585;
        public static final int cannot_connect_message = 2130968582;
        public static final int cannot_connect_title = 2130968581;
        public static final int donation = 2130968578;
        public static final int hello = 2130968576;
        public static final int help_url = 2130968584;
        public static final int items_for_sale = 2130968587;
        public static final int learn_more = 2130968583;
        public static final int select_item = 2130968586;
    }
}
