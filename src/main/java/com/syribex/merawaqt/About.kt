/*
 * Builds the About screen as one scrolling Compose column whose text comes from two hard-coded
 * lists of Blk values, one in Urdu and one in English. AboutScreen asks its l parameter whether to
 * use Urdu and takes the matching list. It then renders each element through a when that chooses
 * the text styles by the element's Blk subtype and decides whether the element sits inside a
 * SectionCard. Around that content are a back-and-title row whose strings come from l, a fixed
 * banner card and a fixed closing card. The only state kept is the scroll position, and pressing
 * back just calls the caller's onBack.
 */
package com.syribex.merawaqt

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ════════════════════════════════════════════════════════════════════
//  ABOUT / ISLAMIC JUSTIFICATION — inline, bilingual content.
// ════════════════════════════════════════════════════════════════════

private fun urduBlocks(): List<Blk> = listOf(
    Blk.H("یہ ایپ کیوں بنائی؟"),
    Blk.P(
        "ایک ویڈیو سے بات شروع ہوئی جس میں لکھا تھا: \"آپ کا 2026 — 1,400 گھنٹے ریلز پر = 58 دن\"۔ " +
        "اصل بات گھنٹوں کی نہیں تھی، بلکہ یہ تھی کہ گھنٹے دنوں میں بدل کر دکھائے گئے تھے۔ " +
        "\"آج ساڑھے چار گھنٹے فون چلایا\" سن کر دل پر کچھ نہیں گزرتا، مگر " +
        "\"اس سال اٹھاون دن فون میں گزار دیے\" سن کر ایک جھٹکا لگتا ہے۔"
    ),
    Blk.P(
        "ہم سب اندازے سے کہہ دیتے ہیں کہ \"بس تھوڑا بہت ہی تو چلاتا ہوں\"۔ یہ اندازہ تقریباً ہمیشہ غلط ہوتا ہے — " +
        "اور غلطی چھوٹی نہیں، کئی گنا کی ہوتی ہے۔ جو چیز ناپی نہ جائے، وہ سدھاری بھی نہیں جا سکتی۔ " +
        "یہی اس ایپ کی واحد وجہ ہے۔"
    ),
    Blk.H("مختصر تعارف"),
    Blk.P(
        "\"میرا وقت\" ایک ذاتی، مکمل آف لائن ایپ ہے جو آپ کے موبائل کے ہر لمحے کا حساب رکھتی ہے — " +
        "ہر ایپ الگ، ایک دن، ایک ہفتہ، ایک مہینہ اور ایک سال کا۔ ساتھ ہی بتاتی ہے کہ پچھلے ہفتے یا مہینے " +
        "کے مقابلے میں کتنا فرق پڑا، اور وہ فرق کس ایپ کی وجہ سے آیا۔"
    ),
    Blk.P(
        "یہ ایپ روکتی نہیں، آئینہ دکھاتی ہے۔ نہ کوئی اکاؤنٹ، نہ انٹرنیٹ، نہ اشتہار، نہ کسی سرور پر آپ کا ڈیٹا " +
        "— سب کچھ آپ کے اپنے فون میں رہتا ہے۔ کیونکہ یہ وہ حساب ہے جو بندہ خود اپنے ساتھ کرتا ہے، کسی کمپنی " +
        "کے ساتھ نہیں۔"
    ),
    Blk.H("اسلامی نظریہ — وقت امانت ہے، ملکیت نہیں"),
    Blk.P("اللہ تعالیٰ نے پوری ایک سورت کی قسم ہی زمانے کی کھائی ہے:"),
    Blk.Ayah(
        arabic = "وَالْعَصْرِ \u06de إِنَّ الْإِنسَانَ لَفِي خُسْرٍ",
        meaning = "زمانے کی قسم، بے شک انسان خسارے میں ہے — سوائے اُن کے جو ایمان لائے، نیک عمل کیے، اور ایک دوسرے کو حق اور صبر کی تلقین کرتے رہے۔",
        ref = "سور\u06c3 العصر (سادہ ترجمہ)"
    ),
    Blk.P(
        "غور کریں، یہاں خسارہ طے شدہ ہے؛ اُس سے نکلنے کا راستہ محدود ہے۔ اور خسارہ ہوتا کس چیز میں ہے؟ " +
        "اُسی سرمائے میں جو ہر لمحہ خرچ ہو رہا ہے — یعنی وقت۔"
    ),
    Blk.H("وہ نعمت جس میں اکثر لوگ دھوکا کھاتے ہیں"),
    Blk.Ayah(
        arabic = "نِعْمَتَانِ مَغْبُونٌ فِيهِمَا كَثِيرٌ مِنَ النَّاسِ: الصِّحَّةُ وَالْفَرَاغُ",
        meaning = "دو نعمتیں ایسی ہیں جن میں بہت سے لوگ دھوکے میں رہتے ہیں: صحت اور فرصت۔",
        ref = "صحیح بخاری"
    ),
    Blk.P(
        "لفظ \"مغبون\" تجارت کا لفظ ہے — وہ سودا جس میں آدمی کو خبر ہی نہ ہو کہ وہ گھاٹے میں گیا۔ ٹھیک یہی ہمارے ساتھ ہوتا ہے: " +
        "دن ختم ہو جاتا ہے، فون بھی چلتا رہتا ہے، اور ہمیں سودے کا پتہ ہی نہیں چلتا۔"
    ),
    Blk.H("اس کا باقاعدہ حساب ہوگا"),
    Blk.P(
        "حدیث میں ہے کہ قیامت کے دن بندے کے قدم اپنی جگہ سے نہیں ہٹیں گے جب تک چند سوالوں کا جواب نہ دے دے — " +
        "ان میں سب سے پہلا یہ کہ اپنی عمر کہاں گزاری، اور جوانی کہاں کھپائی۔ (ترمذی) — دو الگ سوال: پوری عمر کا بھی، " +
        "اور خاص طور پر جوانی کا۔"
    ),
    Blk.H("جو کام کی نہیں، اُسے چھوڑ دینا"),
    Blk.Ayah(
        arabic = "مِنْ حُسْنِ إِسْلَامِ الْمَرْءِ تَرْكُهُ مَا لَا يَعْنِيهِ",
        meaning = "آدمی کے اسلام کی خوبی یہ ہے کہ وہ بے مقصد چیز کو چھوڑ دے۔",
        ref = "جامع ترمذی"
    ),
    Blk.P(
        "اور قرآن میں کامیاب مومنوں کی نشانی بیان ہوئی: وَالَّذِينَ هُمْ عَنِ اللَّغْوِ مُعْرِضُونَ — " +
        "جو لغو سے منہ موڑ لیتے ہیں۔ یہ \"لغو\" کوئی حرام چیز ہونا ضروری نہیں — بس وہ چیز جس کا کوئی فائدہ نہ ہو۔ " +
        "آج کی سب سے بڑی لغو وہی لامتناہی سکرول ہے جس کا نہ آغاز یاد رہتا ہے نہ انجام۔"
    ),
    Blk.H("اور یہی ایپ کا اصل کام ہے — محاسبہ"),
    Blk.Quote(
        "حاسِبوا أنفسَكم قبل أن تُحاسَبوا\n\n" +
        "اپنا حساب خود کر لو، اس سے پہلے کہ تمہارا حساب لیا جائے۔\n" +
        "(سیدنا عمر فاروق رضی اللہ عنہ سے منسوب)"
    ),
    Blk.P(
        "مسلمان اپنے مال کی زکوٰ\u06c3 کا حساب سال بھر رکھتا ہے، کاروبار کا کھاتہ رکھتا ہے۔ " +
        "تو جو سرمایہ مال سے کہیں زیادہ قیمتی ہے اور جو کبھی واپس نہیں آتا — اُس کا کھاتہ کیوں نہ ہو؟"
    ),
    Blk.P(
        "یہ ایپ کوئی وعظ نہیں کرتی، نہ کسی کو گناہ گار ٹھہراتی ہے۔ یہ صرف کھاتہ کھول کر سامنے رکھ دیتی ہے — " +
        "کہ یہ رہا آپ کا سرمایہ، اور یہ رہا اس کا خرچ۔ فیصلہ بندے اور اُس کے رب کے درمیان ہے۔"
    ),
    Blk.H("ایک بات حوصلے کی"),
    Blk.P(
        "\"ہدف\" والا حصہ صرف یہ بتانے کے لیے نہیں کہ کتنا ضائع ہوا، بلکہ یہ دکھانے کے لیے بھی ہے کہ کتنا بچا لیا۔ " +
        "روزانہ صرف ایک گھنٹہ کم کرنے سے سال میں پندرہ دن واپس ملتے ہیں — جن میں قرآن کے کئی دور ہو سکتے ہیں، " +
        "والدین کے ساتھ وقت گزر سکتا ہے، بچوں کو وقت مل سکتا ہے۔"
    ),
    Blk.P(
        "نبی کریم ﷺ کا فرمان ہے کہ اللہ کو سب سے محبوب عمل وہ ہے جو ہمیشگی کے ساتھ ہو، چاہے تھوڑا ہو۔ " +
        "تھوڑی سی کمی، مگر روز — یہی اصل تبدیلی ہے۔"
    )
)

/**
 * Holds the same sequence of 25 blocks as urduBlocks, matching kind for kind and in the same
 * order, so either language renders the same number of cards and paragraphs in the same places.
 * One structural difference is that the Urdu Blk.Quote text opens with the Arabic saying and a
 * blank line, while this one starts directly with the translation. The figures in the text follow
 * from plain arithmetic: 1,400 hours / 24 ≈ 58.3 days, and one hour a day for 365 days is 365 / 24
 * ≈ 15.2 days, given as fifteen.
 */
private fun englishBlocks(): List<Blk> = listOf(
    Blk.H("Why this app was built"),
    Blk.P(
        "It started with a video that said: \"Your 2026 — 1,400 hours on Reels = 58 days.\" " +
        "The point was not the hours. The point was that the hours had been turned into days. " +
        "\"I was on my phone four and a half hours today\" lands on nobody. " +
        "\"I spent fifty-eight days of this year inside a screen\" lands hard."
    ),
    Blk.P(
        "We all estimate that we use our phone \"only a little\". That estimate is almost always wrong — " +
        "and not by a little, by several times over. What is not measured cannot be corrected. " +
        "That is the only reason this app exists."
    ),
    Blk.H("What it is"),
    Blk.P(
        "Mera Waqt is a personal, fully offline app that keeps account of every moment on your phone — " +
        "app by app, for a day, a week, a month and a year. It also shows how that compares with the " +
        "period before it, and which app caused the difference."
    ),
    Blk.P(
        "It does not block you; it holds up a mirror. No account, no internet, no ads, no server " +
        "holding your data — everything stays on this phone. Because this is an account a person " +
        "keeps with himself, not with a company."
    ),
    Blk.H("The Islamic view — time is a trust, not a possession"),
    Blk.P("Allah swears an oath by time itself at the opening of an entire surah:"),
    Blk.Ayah(
        arabic = "وَالْعَصْرِ \u06de إِنَّ الْإِنسَانَ لَفِي خُسْرٍ",
        meaning = "By time, indeed mankind is in loss — except those who believe, do righteous " +
            "deeds, and counsel one another to truth and to patience.",
        ref = "Surah Al-'Asr (plain rendering)"
    ),
    Blk.P(
        "Notice that the loss is stated as settled; the way out of it is narrow. And the loss is " +
        "in the one asset that is being spent every moment — time."
    ),
    Blk.H("The blessing most people are cheated in"),
    Blk.Ayah(
        arabic = "نِعْمَتَانِ مَغْبُونٌ فِيهِمَا كَثِيرٌ مِنَ النَّاسِ: الصِّحَّةُ وَالْفَرَاغُ",
        meaning = "Two blessings in which many people are deceived: health and free time.",
        ref = "Sahih al-Bukhari"
    ),
    Blk.P(
        "The word maghbun is a trading word — the deal in which a man never realises he came out " +
        "the loser. That is exactly what happens to us: the day ends, the phone keeps running, and " +
        "we never notice the trade."
    ),
    Blk.H("It will be asked about"),
    Blk.P(
        "A hadith states that on the Day of Judgement a person's feet will not move until he answers " +
        "several questions — the first being about his life, where he spent it, and his youth, how " +
        "he used it up. (Tirmidhi) Two separate questions: the whole life, and the young years " +
        "especially."
    ),
    Blk.H("Leaving what does not concern you"),
    Blk.Ayah(
        arabic = "مِنْ حُسْنِ إِسْلَامِ الْمَرْءِ تَرْكُهُ مَا لَا يَعْنِيهِ",
        meaning = "Part of the excellence of a person's Islam is his leaving what does not " +
            "concern him.",
        ref = "Jami' at-Tirmidhi"
    ),
    Blk.P(
        "And the Qur'an describes successful believers as those who turn away from al-laghw — " +
        "idle, pointless things. Laghw need not be forbidden; it is simply what carries no benefit. " +
        "The great laghw of our time is the endless scroll, with no remembered beginning and no end."
    ),
    Blk.H("And this is the app's real work — self-accounting"),
    Blk.Quote(
        "Take account of yourselves before you are called to account.\n" +
        "(attributed to Umar ibn al-Khattab, may Allah be pleased with him)"
    ),
    Blk.P(
        "A Muslim keeps a year-long reckoning of his wealth for zakat, and a ledger for his business. " +
        "Then the asset that is far more valuable than wealth, and that never comes back — why should " +
        "it have no ledger?"
    ),
    Blk.P(
        "This app preaches nothing and judges no one. It only opens the ledger and sets it in front " +
        "of you: here is your capital, and here is how it was spent. What follows is between a " +
        "person and his Lord."
    ),
    Blk.H("And a word of encouragement"),
    Blk.P(
        "The Goal section is not only there to show what was lost, but what was saved. " +
        "Cutting just one hour a day gives back fifteen days a year — days that can hold readings " +
        "of the Qur'an, time with parents, time with your children."
    ),
    Blk.P(
        "The Prophet ﷺ said that the deeds most beloved to Allah are those done consistently, even " +
        "if small. A small reduction, but every day — that is the real change."
    )
)

/**
 * Renders the whole screen from l and onBack and holds no state of its own beyond the remembered
 * scroll position, so the caller decides when the screen appears and what back does.
 */
@Composable
fun AboutScreen(l: L, onBack: () -> Unit) {
    // isUrdu() selects an entire list, with no per-block mixing, so any text outside the lists,
    // such as the banner and the closing card, looks the same in both languages. Because the call
    // is not wrapped in remember, a fresh list is built each time this function composes.
    val blocks = if (l.isUrdu()) urduBlocks() else englishBlocks()

    // The top bar sits inside the scrolling column, so it scrolls away with the content instead of
    // staying pinned. rememberScrollState keeps the offset across recompositions.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
    ) {
        // Top bar: back + title.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Back only invokes the caller's onBack, and this screen performs no navigation
            // itself.
            IconButton(onClick = onBack) {
                // The AutoMirrored icon flips horizontally when the layout direction is
                // right-to-left, so the arrow keeps pointing toward the start edge. The l.back
                // string serves as its accessibility description.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = l.back)
            }
            // The title string comes from l, unlike the banner and closing texts, which are fixed
            // literals.
            Text(l.about, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }

        // Header banner; its content does not depend on the selected language.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color(0xFF0C3B29)
            )
        ) {
            // This inner padding separates the two names from the card's rounded edge; the outer
            // 14.dp padding on the Card separates the card from the screen edges.
            Column(Modifier.padding(16.dp)) {
                // fillMaxWidth is what makes TextAlign.Center visible here. Without it the Text
                // would be only as wide as its content, and centering inside that width would move
                // nothing.
                Text(
                    text = "میرا وقت",
                    fontWeight = FontWeight.Bold,
                    fontSize = 22.sp,
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )
                // An 8.dp gap separates the larger Urdu-script name from the smaller Latin-script
                // one below it.
                Spacer(Modifier.height(8.dp))
                // Shown in a smaller size with a fixed color, so this line does not follow
                // MaterialTheme the way the paragraph text does.
                Text(
                    text = "Mera Waqt",
                    fontSize = 11.sp,
                    color = Color(0xFFC7E7CF),
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }

        // Blocks are drawn in list order, and the when picks a style for each Blk subtype. Blk.H,
        // Blk.Ayah and Blk.Quote are wrapped in SectionCard, while Blk.P is a bare Text with its
        // own 26.dp horizontal inset, so paragraphs sit between the cards rather than inside them.
        // A new Blk subtype needs its own branch here before it can be rendered.
        blocks.forEach { block ->
            when (block) {
                is Blk.H -> SectionCard {
                    // Only the single string s is shown, bold at 16.sp with a 24.sp line height,
                    // and it takes no color override, so it uses the default text color.
                    Text(
                        block.s,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 24.sp
                    )
                }
                is Blk.P -> Text(
                    text = block.s,
                    fontSize = 14.sp,
                    lineHeight = 25.sp,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.88f),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 26.dp, vertical = 7.dp)
                )
                is Blk.Ayah -> SectionCard {
                    // The Arabic text is centered at 19.sp with a 36.sp line height, about 1.9
                    // times the font size, which leaves vertical room for the marks above and
                    // below the letters. Its color is a fixed value rather than a theme color.
                    Text(
                        block.arabic,
                        fontSize = 19.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 36.sp,
                        color = Color(0xFF1B8A4B),
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth()
                    )
                    // A 10.dp gap sits between the Arabic line and its meaning, which is wider
                    // than the 6.dp gap before the reference.
                    Spacer(Modifier.height(10.dp))
                    // The meaning is centered under the Arabic text at a smaller 13.sp size and
                    // takes no color override.
                    Text(
                        block.meaning,
                        fontSize = 13.sp,
                        lineHeight = 22.sp,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth()
                    )
                    // This smaller 6.dp gap keeps the reference visually tied to the meaning above
                    // it.
                    Spacer(Modifier.height(6.dp))
                    // The reference uses onSurface at 0.55 alpha, dimmer than the 0.88 used for
                    // paragraphs, so it follows light and dark themes while staying the least
                    // prominent line in the card.
                    Text(
                        block.ref,
                        fontSize = 11.sp,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                is Blk.Quote -> SectionCard {
                    // Line breaks come from the \n characters inside the string, so the Urdu
                    // quote's blank line between the Arabic and the translation appears as
                    // written. The fixed color does not change with the theme.
                    Text(
                        block.s,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 24.sp,
                        color = Color(0xFFE8590C)
                    )
                }
            }
        }

        // Closing card; its content does not depend on the selected language.
        SectionCard {
            // The closing card shows a fixed Latin-script name, centered across the full width for
            // the same reason as the banner text.
            Text(
                "Mera Waqt",
                color = Color(0xFF7C5CFF),
                fontWeight = FontWeight.Bold,
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )
        }

        // This trailing space keeps the closing card from sitting flush against the bottom edge
        // when the column is scrolled to its end.
        Spacer(Modifier.height(30.dp))
    }
}
