/*
 * Supplies the app's user-facing text, choosing per string between English and Urdu by a flag
 * fixed when the object is built. Every text member is a computed getter that passes its two
 * strings through t, so nothing is cached and each read re-selects. The flag cannot change for an
 * instance, so a language switch means building a new L; MeraWaqtApp does this on each
 * recomposition from its urdu state. Besides plain labels, periodHeading maps a numeric period
 * code to a heading.
 */
package com.syribex.merawaqt

// User-facing text in two languages, English and Urdu.
class L(private val ur: Boolean) {
    /**
     * Picks urdu when the flag is set, otherwise en; every member below passes English first, so
     * swapping the argument order would show the wrong language.
     */
    fun t(en: String, urdu: String) = if (ur) urdu else en
    /**
     * Exposes the construction-time flag for callers that need the language itself rather than a
     * translated string.
     */
    fun isUrdu() = ur

    // Core
    val appName get() = t("Mera Waqt", "میرا وقت")
    val tagline get() = t("Where your hours go", "آپ کا وقت کہاں جاتا ہے")
    val today get() = t("Today", "آج")
    val report get() = t("Report", "رپورٹ")
    val reality get() = t("Reality", "حقیقت")
    val goal get() = t("Goal", "ہدف")
    val settings get() = t("Settings", "سیٹنگ")

    // Periods
    val day get() = t("Day", "دن")
    val week get() = t("Week", "ہفتہ")
    val month get() = t("Month", "مہینہ")
    val year get() = t("Year", "سال")
    /**
     * Period codes run 0 = today, 1 = last 7 days, 2 = last 30 days; any other value, including 3
     * or a negative number, falls through to the one-year heading.
     */
    fun periodHeading(period: Int) = when (period) {
        0 -> t("Today's screen time", "آج کا سکرین ٹائم")
        1 -> t("Last 7 days — screen time", "پچھلے 7 دن کا سکرین ٹائم")
        2 -> t("Last 30 days — screen time", "پچھلے 30 دن کا سکرین ٹائم")
        else -> t("Last 1 year — screen time", "پچھلے ایک سال کا سکرین ٹائم")
    }

    // Stats
    val screenTime get() = t("Screen time", "سکرین ٹائم")
    val totalScreenTime get() = t("Total screen time", "کل سکرین ٹائم")
    val vsPrev get() = t("vs previous period", "پچھلے دورانیے کے مقابلے")
    val vsYesterday get() = t("vs yesterday", "کل کے مقابلے")
    val unlocks get() = t("Unlocks", "ان لاک")
    val notifications get() = t("Notifications", "اطلاعات")
    val apps get() = t("Apps", "ایپس")
    val perApp get() = t("App by app", "ہر ایپ الگ الگ")
    val noData get() = t("No data yet for this period.", "اس دورانیے کا ابھی کوئی ڈیٹا نہیں۔")
    val lessThanBefore get() = t("less than before", "پہلے سے کم")
    val moreThanBefore get() = t("more than before", "پہلے سے زیادہ")
    val same get() = t("about the same", "تقریباً برابر")

    // Grant screen
    val grantTitle get() = t("Permission needed", "اجازت درکار ہے")
    /**
     * The Urdu text keeps the English label "Usage access" inside escaped quotes rather than
     * translating it.
     */
    val grantBody get() = t(
        "Mera Waqt needs \"Usage access\" to read your screen time. Nothing leaves your phone.",
        "میرا وقت کو سکرین ٹائم پڑھنے کے لیے \"Usage access\" کی اجازت چاہیے۔ کوئی ڈیٹا آپ کے فون سے باہر نہیں جاتا۔"
    )
    val grantBtn get() = t("Open settings & allow", "سیٹنگز کھولیں اور اجازت دیں")
    val refresh get() = t("Refresh", "تازہ کریں")

    // Reality
    val daysOfLife get() = t("days of your life", "آپ کی زندگی کے دن")
    val realityTitle get() = t("Your reality check", "آپ کی اصل حقیقت")
    val inLast get() = t("In the last", "پچھلے")
    val topApp get() = t("Biggest single app", "سب سے بڑی ایک ایپ")
    val projection get() = t("At this rate, one full year =", "اسی رفتار سے، پورا ایک سال =")
    val ifYouCut get() = t("If you cut 1 hour a day, you get back", "اگر روزانہ 1 گھنٹہ کم کریں تو واپس ملیں گے")
    val perYear get() = t("per year", "ہر سال")
    val shareBtn get() = t("Share this", "یہ شیئر کریں")

    // Goal
    val dailyGoal get() = t("Daily screen time goal", "روزانہ سکرین ٹائم کا ہدف")
    val streak get() = t("Days in a row under goal", "لگاتار دن ہدف سے کم")
    val underGoal get() = t("Under goal", "ہدف سے کم")
    val overGoal get() = t("Over goal", "ہدف سے زیادہ")
    val last30 get() = t("Last 30 days vs goal", "پچھلے 30 دن بمقابلہ ہدف")

    // Settings
    val language get() = t("Language", "زبان")
    val darkMode get() = t("Dark mode", "ڈارک موڈ")
    val includeSystem get() = t("Include system apps", "سسٹم ایپس شامل کریں")
    val exportCsv get() = t("Export all data (CSV)", "سارا ڈیٹا ایکسپورٹ کریں (CSV)")
    val privacy get() = t(
        "100% offline. No account, no internet, no ads. Your data stays in this phone only.",
        "100% آف لائن۔ نہ اکاؤنٹ، نہ انٹرنیٹ، نہ اشتہار۔ آپ کا ڈیٹا صرف اسی فون میں رہتا ہے۔"
    )
    /**
     * The English and Urdu texts carry the same two-part message: older days are the system
     * estimate, and the app's own record runs from today onward.
     */
    val historyNote get() = t(
        "Older days are Android's own estimate. From today onward Mera Waqt keeps its own exact daily record, so your year view keeps getting better.",
        "پرانے دن اینڈرائیڈ کے اپنے اندازے ہیں۔ آج سے آگے میرا وقت اپنا الگ، درست روزانہ ریکارڈ رکھے گا، اس لیے سال والا منظر مزید بہتر ہوتا جائے گا۔"
    )
    /**
     * Short tag for values taken from the system estimate rather than the app's own record.
     */
    val approx get() = t("estimate", "تخمینہ")

    // Week / month / year / about
    val best get() = t("Best day", "بہترین دن")
    val worst get() = t("Heaviest day", "سب سے بھاری دن")
    val avgPerDay get() = t("Daily average", "روزانہ اوسط")
    val trend get() = t("Trend", "رجحان")
    val improved get() = t("Improved", "بہتری")
    val worsened get() = t("Increased", "اضافہ")
    val biggestDrop get() = t("Biggest reduction", "سب سے بڑی کمی")
    val biggestRise get() = t("Biggest increase", "سب سے بڑا اضافہ")
    val newApp get() = t("new", "نئی")
    val gone get() = t("stopped", "بند")
    val detail get() = t("Detail", "تفصیل")
    val back get() = t("Back", "واپس")
    val last7 get() = t("Last 7 days", "پچھلے 7 دن")
    val avgSession get() = t("Avg per open", "ہر بار اوسط")
    val opens get() = t("Opens", "کتنی بار کھولی")
    val recordedSince get() = t("Recorded since", "ریکارڈ شروع")
    val shareText get() = t("My screen time report — Mera Waqt", "میری سکرین ٹائم رپورٹ — میرا وقت")
    val savePdf get() = t("Save report as PDF", "رپورٹ PDF میں محفوظ کریں")
    val choosePdfLang get() = t("Report language", "رپورٹ کی زبان")
    val pdfSaved get() = t("PDF saved", "PDF محفوظ ہو گئی")
    val pdfFailed get() = t("Could not save the PDF", "PDF محفوظ نہ ہو سکی")
    val cancel get() = t("Cancel", "منسوخ")

    /**
     * Returns the name of the other language: English mode yields "اردو" and Urdu mode yields
     * "English", so a toggle labelled with it names the language it switches to.
     */
    val langSwitch get() = t("اردو", "English")
    val about get() = t("About this app", "تعارف")
}
