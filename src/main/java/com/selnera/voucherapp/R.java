package com.selnera.voucherapp;

public final class R {
    private R() {}

    public static final class id {
        public static int contentContainer = 2131230912;
        public static int contentHome = 2131230913;
        public static int btnHomeScan = 2131230835;
        public static int btnHomeManual = 2131230834;
        public static int btnHomeWeigh = 2131230836;
        public static int tvHomeTotalCount = 2131231377;
        public static int tvHomeTodayCount = 2131231376;
        public static int tvHomeUnsyncedCount = 2131231378;
        public static int tvServerTip = 2131231406;

        public static int tvMembership = 2131231385;
        public static int tvPoints = 2131231395;
        public static int tvBalance = 2131231357;

        public static int tvTotalCount = 2131231420;
        public static int tvTodayCount = 2131231418;
        public static int tvUnsynced = 2131231424;

        public static int btnScan = 2131230863;
        public static int etManual = 2131230986;
        public static int btnManual = 2131230841;
        public static int btnReceive = 2131230852;
        public static int btnRedeem = 2131230853;

        public static int toolbar = 2131231338;
        public static int bottomTabBar = 2131230817;
        public static int tabScan = 2131231303;
        public static int tabData = 2131231300;
        public static int tabMine = 2131231301;
        public static int tvTabScan = 2131231415;
        public static int tvTabData = 2131231413;
        public static int tvTabMine = 2131231414;

        public static int previewView = 2131231199;
        public static int frameGuide = 2131231022;
        public static int tvHint = 2131231375;
        public static int llCompare = 2131231072;
        public static int tvComparePeriod = 2131231362;
        public static int tvInfo = 2131231379;
        public static int btnRescan = 2131230856;
        public static int tvAmount = 2131231356;
        public static int btnToggle = 2131230868;
        public static int rvLog = 2131231223;
        public static int labelContainer = 2131231060;
        public static int etCode = 2131230978;
        public static int btnRedeemId = 2131230854;
        public static int tvResult = 2131231403;

        public static int pbLoading = 2131231190;
        public static int scrollContent = 2131231232;

        public static int hubContainer = 2131231040;
        public static int segment = 2131231247;
        public static int btnSegRecords = 2131230866;
        public static int btnSegData = 2131230865;

        public static int chartContainer = 2131230890;
        public static int barChartView = 2131230807;
        public static int lineChartView = 2131231068;
        public static int tvChartToggle = 2131231359;
        public static int llReceiveList = 2131231073;
        public static int profileBox = 2131231201;
        public static int scanBox = 2131231229;
        public static int bindBox = 2131230813;
        public static int vipPlansBox = 2131231442;
        public static int rechargePlansBox = 2131231209;
        public static int detailBox = 2131230937;
        public static int bottomPanel = 2131230816;

        public static int tvUser = 2131231426;
        public static int tvRole = 2131231404;
        public static int tvStore = 2131231408;
        public static int tvName = 2131231388;
        public static int btnLogout = 2131230840;

        public static int tvTotal = 2131231419;
        public static int btnMyCommission = 2131230843;
        public static int btnMyPrepaid = 2131230844;
        public static int btnMyBatches = 2131230842;

        public static int btnMyWx = 2131230845;
        public static int btnPrint = 2131230849;
        public static int cardTeamGroup = 2131230879;
        public static int cardScanGroup = 2131230875;
        public static int cardStoreGroup = 2131230877;
        public static int btnGroupDel = 2131230832;
        public static int etUser = 2131230998;
        public static int etPwd = 2131230990;
        public static int btnLogin = 2131230839;
        public static int etUsername = 2131230999;
        public static int etPassword = 2131230988;
        public static int etBaseUrl = 2131230975;
        public static int btnSaveUrl = 2131230862;
        public static int cardBizActions = 2131230873;
        public static int btnIssueVoucher = 2131230838;
        public static int menuOrders = 2131231102;
        public static int menuWallet = 2131231106;
        public static int menuCoupons = 2131231100;
        public static int menuRecharge = 2131231104;
        public static int menuPhysical = 2131231103;
        public static int menuGrid = 2131231101;
        public static int menuVip = 2131231105;
        public static int tvVersionRight = 2131231428;
        public static int btnCheckUpdate = 2131230826;
        public static int chipCoupon = 2131230896;
        public static int chipLottery = 2131230897;
        public static int btnIssueLottery = 2131230837;
        public static int opGroup = 2131231162;
        public static int opPersonal = 2131231163;
        public static int tvGroupEmpty = 2131231369;
        public static int recycler = 2131231211;
        public static int ivGroup = 2131231056;
        public static int tvGroupSub = 2131231372;
        public static int tvGroupTeam = 2131231373;
        public static int tvGroupStore = 2131231371;
        public static int tvGroupTip = 2131231374;
        public static int tvPersonalEmpty = 2131231392;
        public static int ivPersonal = 2131231057;
        public static int tvPersonalSub = 2131231393;
        public static int tvPersonalTip = 2131231394;
        public static int btnGroupUp = 2131230833;
        public static int btnPersonalUp = 2131230847;
        public static int btnPersonalDel = 2131230846;

        public static int rvBatches = 2131231221;
        public static int fabAdd = 2131231003;

        public static int tvBatchName = 2131231358;
        public static int tvMeta = 2131231386;
        public static int btnEdit = 2131230830;
        public static int btnDelete = 2131230829;

        public static int btnBack = 2131230825;

        public static int etBatchName = 2131230976;
        public static int etFaceValue = 2131230982;
        public static int etTotal = 2131230995;
        public static int rgExpireType = 2131231214;
        public static int rbFixed = 2131231207;
        public static int rbPermanent = 2131231208;

        public static int prizeContainer = 2131231200;
        public static int btnAddPrize = 2131230823;
        public static int tvPrizeEmpty = 2131231396;
        public static int divPrizePool = 2131230947;
        public static int btnPrizePool = 2131230851;

        public static int btnGenerate = 2131230831;
        public static int btnPreview = 2131230848;
        public static int etLabelId = 2131230984;
        public static int etBrand = 2131230977;
        public static int etSpec = 2131230993;
        public static int etExpireDate = 2131230981;
        public static int btnPrintText = 2131230850;

        public static int btnSubmit = 2131230867;
        public static int spCategory = 2131231267;
        public static int etGross = 2131230983;
        public static int etTare = 2131230994;
        public static int spinnerProduct = 2131231273;
        public static int container = 2131230910;
        public static int tvWeightPrice = 2131231429;

        public static int rvKpi = 2131231222;
        public static int rvRanking = 2131231224;
        public static int tvKpiTitle = 2131231381;
        public static int tvKpiValue = 2131231382;
        public static int tvKpiSub = 2131231380;
        public static int tvRankNo = 2131231400;
        public static int tvRankName = 2131231399;
        public static int tvRankValue = 2131231401;
        public static int tvRankCount = 2131231397;
        public static int tvLabelEmpty = 2131231383;
        public static int tvTrendEmpty = 2131231421;
        public static int tvRankEmpty = 2131231398;

        public static int tvLogout = 2131231384;

        public static int btnScanProduct = 2131230864;
        public static int etSku = 2131230992;
        public static int spinnerSupplier = 2131231274;
        public static int etUnit = 2131230996;
        public static int etName = 2131230987;
        public static int btnSaveProduct = 2131230860;

        public static int cardStallLocation = 2131230876;
        public static int tvStatus = 2131231407;

        public static int cardStoreManage = 2131230878;
        public static int tvOperator = 2131231390;

        public static int cardDrawBoard = 2131230874;
        public static int tvPartner = 2131231391;
        public static int btnRefresh = 2131230855;
        public static int divStoreManage = 2131230949;
        public static int btnAdd = 2131230822;
        public static int btnSave = 2131230859;

        public static int cardUserManage = 2131230880;
        public static int btnRolePerm = 2131230858;

        public static int divManage = 2131230946;
        public static int spRole = 2131231268;
        public static int etRealName = 2131230991;
        public static int etPhone = 2131230989;
        public static int spStore = 2131231269;
        public static int etContact = 2131230979;

        public static int spActive = 2131231266;
        public static int tvActiveLabel = 2131231355;
        public static int swStatus = 2131231298;
        public static int btnRestore = 2131230857;
        public static int btnConfirm = 2131230827;
        public static int divRolePerm = 2131230948;
        public static int btnSaveUpdateUrl = 2131230861;
        public static int tvEmpty = 2131231366;
        public static int etAddress = 2131230973;
        public static int etUpdateUrl = 2131230997;
        public static int tvEditHint = 2131231365;
        public static int etManager = 2131230985;

        public static int tvCode = 2131231361;
        public static int webContainer = 2131231445;

        public static int btnAssign = 2131230824;

        public static int spinnerMode = 2131231272;
        public static int spinnerWarehouse = 2131231275;
        public static int etCount = 2131230980;
        public static int tvCount = 2131231363;
        public static int tvSummary = 2131231411;
        public static int tvScanState = 2131231405;

        public static int tvUpdated = 2131231425;
        public static int topBar = 2131231340;
        public static int swipeRefresh = 2131231299;
        public static int webView = 2131231446;

        public static int swSound = 2131231297;
        public static int tvVersion = 2131231427;

        public static int btnCreate = 2131230828;

        public static int chip30 = 2131230893;
        public static int chip7 = 2131230894;
        public static int chip90 = 2131230895;
        public static int etBarcode = 2131230974;
        public static int progress = 2131231202;
        public static int topHeader = 2131231341;
        public static int tvClerk = 2131231360;
        public static int tvCreatedAt = 2131231364;
        public static int tvExpire = 2131231367;
        public static int tvFaceValue = 2131231368;
        public static int tvGroupScan = 2131231370;
        public static int tvMode = 2131231387;
        public static int tvNet = 2131231389;
        public static int tvRedeemed = 2131231402;
        public static int tvSub = 2131231409;
        public static int tvSubtitle = 2131231410;
        public static int tvSynced = 2131231412;
        public static int tvTime = 2131231416;
        public static int tvTitle = 2131231417;
        public static int tvType = 2131231422;
        public static int tvUnit = 2131231423;

        private id() {}
    }

    public static final class layout {
        public static int activity_store_wx = 2131427374;
        public static int activity_main = 2131427364;
        public static int activity_batches = 2131427356;
        public static int activity_lottery_list = 2131427363;
        public static int activity_store = 2131427373;
        public static int activity_login = 2131427361;
        public static int activity_settings = 2131427371;
        public static int dialog_user_form = 2131427394;
        public static int dialog_store_form = 2131427393;
        public static int activity_lottery_detail = 2131427362;
        public static int activity_user_management = 2131427375;
        public static int activity_role_permission = 2131427368;
        public static int activity_prize_pool = 2131427367;
        public static int activity_create_lottery = 2131427357;
        public static int activity_issue = 2131427360;
        public static int activity_draw_board = 2131427358;

        public static int item_batch = 2131427402;
        public static int item_store = 2131427409;
        public static int spinner_item = 2131427471;

        public static int item_user = 2131427410;
        public static int fragment_scan_tab = 2131427399;
        public static int item_lottery = 2131427404;
        public static int item_prize_pool = 2131427405;
        public static int activity_scan_product = 2131427370;
        public static int activity_scan = 2131427369;

        public static int item_recycle = 2131427407;

        public static int fragment_redeem_log = 2131427398;

        public static int activity_weigh_sale = 2131427376;

        public static int activity_print_text_config = 2131427366;

        public static int fragment_mine = 2131427397;
        public static int item_redeem_log = 2131427408;
        public static int fragment_data_dashboard = 2131427395;
        public static int item_kpi_card = 2131427403;
        public static int item_rank_row = 2131427406;

        public static int activity_inventory_web = 2131427359;
        public static int fragment_data_hub = 2131427396;

        public static int activity_stall_location = 2131427372;
        public static int activity_prepaid_center = 2131427365;

        private layout() {}
    }

    public static final class drawable {
        public static int ic_arrow_back = 2131165326;

        public static int scan_frame = 2131165418;

        public static int bg_header_card = 2131165308;
        public static int bg_chip_sel = 2131165307;
        public static int bg_chip = 2131165306;
        public static int bg_segment = 2131165309;
        public static int bg_segment_sel = 2131165310;
        public static int bg_stat_cell = 2131165311;
        public static int bg_card = 2131165305;
        public static int bg_wx_slot = 2131165312;

        private drawable() {}
    }

    public static final class color {
        public static int brand_blue = 2131034148;
        public static int success_green = 2131034887;
        public static int warning_orange = 2131034900;
        public static int danger_red = 2131034164;
        public static int bg_light_grey = 2131034147;
        public static int accent = 2131034137;
        public static int bg = 2131034146;
        public static int danger = 2131034163;
        public static int primary = 2131034869;
        public static int primary_dark = 2131034870;
        public static int primary_variant = 2131034879;
        public static int success = 2131034886;
        public static int surface = 2131034888;
        public static int text_primary = 2131034895;
        public static int text_secondary = 2131034896;
        public static int warning = 2131034899;

        private color() {}
    }

    public static final class string {
        public static int tab_scan = 2131755178;
        public static int tab_manual = 2131755176;
        public static int tab_log = 2131755175;
        public static int tab_mine = 2131755177;
        public static int app_name = 2131755036;
        public static int title_activity_main = 2131755179;

        private string() {}
    }

    public static final class raw {
        public static int u_yi = 2131689490;
        public static int u_shi = 2131689488;
        public static int d5 = 2131689477;
        public static int d2 = 2131689474;
        public static int dot = 2131689482;
        public static int success = 2131689484;
        public static int d8 = 2131689480;
        public static int u_wan = 2131689489;
        public static int u_bai = 2131689486;
        public static int d1 = 2131689473;
        public static int d9 = 2131689481;
        public static int d0 = 2131689472;
        public static int yuan = 2131689491;
        public static int d3 = 2131689475;
        public static int fail = 2131689483;
        public static int u_qian = 2131689487;
        public static int d4 = 2131689476;
        public static int d6 = 2131689478;
        public static int success_offline = 2131689485;
        public static int d7 = 2131689479;

        private raw() {}
    }

    public static final class mipmap {

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {}
    }

    public static final class style {
        public static int Theme_BxzhVoucher = 2131821089;
        public static int Theme_BxzhVoucher_NoActionBar = 2131821090;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 2131951616;

        private xml() {}
    }
}
