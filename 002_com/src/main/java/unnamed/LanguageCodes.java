/*
 * Maps a language tag to a three-letter language code by scanning a fixed table of two-letter and
 * three-letter code pairs. The single static method searches the text for each two-letter code in
 * table order and returns the partner of the first one found, so table order, not position in the
 * text, decides which code wins.
 */
package unnamed;

public final class LanguageCodes
{
  /**
   * Flat array of pairs: each even index holds a two-letter code and the next odd index holds its
   * three-letter partner, so the length must stay even and entries must be added in pairs.
   */
  private static String[] codePairs =
  {
    "aa", "aar", "ab", "abk", "af", "afr", "ak", "aka", "sq", "alb", "am", "amh", "ar", "ara",
    "an", "arg", "hy", "arm", "as", "asm", "av", "ava", "ae", "ave", "ay", "aym", "az", "aze",
    "ba", "bak", "bm", "bam", "eu", "baq", "be", "bel", "bn", "ben", "bh", "bih", "bi", "bis",
    "bs", "bos", "br", "bre", "bg", "bul", "my", "bur", "ca", "cat", "ch", "cha", "ce", "che",
    "zh", "chi", "cu", "chu", "cv", "chv", "kw", "cor", "co", "cos", "cr", "cre", "cs", "cze",
    "da", "dan", "dv", "div", "nl", "dut", "dz", "dzo", "en", "eng", "eo", "epo", "et", "est",
    "ee", "ewe", "fo", "fao", "fj", "fij", "fi", "fin", "fr", "fre", "fy", "fry", "ff", "ful",
    "ka", "geo", "de", "ger", "gd", "gla", "ga", "gle", "gl", "glg", "gv", "glv", "el", "gre",
    "gn", "grn", "gu", "guj", "ht", "hat", "ha", "hau", "he", "heb", "hz", "her", "hi", "hin",
    "ho", "hmo", "hr", "hrv", "hu", "hun", "ig", "ibo", "is", "ice", "io", "ido", "ii", "iii",
    "iu", "iku", "ie", "ile", "ia", "ina", "id", "ind", "ik", "ipk", "it", "ita", "jv", "jav",
    "ja", "jpn", "kl", "kal", "kn", "kan", "ks", "kas", "kr", "kau", "kk", "kaz", "km", "khm",
    "ki", "kik", "rw", "kin", "ky", "kir", "kv", "kom", "kg", "kon", "ko", "kor", "kj", "kua",
    "ku", "kur", "lo", "lao", "la", "lat", "lv", "lav", "li", "lim", "ln", "lin", "lt", "lit",
    "lb", "ltz", "lu", "lub", "lg", "lug", "mk", "mac", "mh", "mah", "ml", "mal", "mi", "mao",
    "mr", "mar", "ms", "may", "mg", "mlg", "mt", "mlt", "mn", "mon", "na", "nau", "nv", "nav",
    "nr", "nbl", "nd", "nde", "ng", "ndo", "ne", "nep", "nn", "nno", "nb", "nob", "no", "nor",
    "ny", "nya", "oc", "oci", "oj", "oji", "or", "ori", "om", "orm", "os", "oss", "pa", "pan",
    "fa", "per", "pi", "pli", "pl", "pol", "pt", "por", "ps", "pus", "qu", "que", "rm", "roh",
    "ro", "rum", "rn", "run", "ru", "rus", "sg", "sag", "sa", "san", "si", "sin", "sk", "slo",
    "sl", "slv", "se", "sme", "sm", "smo", "sn", "sna", "sd", "snd", "so", "som", "st", "sot",
    "es", "spa", "sc", "srd", "sr", "srp", "ss", "ssw", "su", "sun", "sw", "swa", "sv", "swe",
    "ty", "tah", "ta", "tam", "tt", "tat", "te", "tel", "tg", "tgk", "tl", "tgl", "th", "tha",
    "bo", "tib", "ti", "tir", "to", "ton", "tn", "tsn", "ts", "tso", "tk", "tuk", "tr", "tur",
    "tw", "twi", "ug", "uig", "uk", "ukr", "ur", "urd", "uz", "uzb", "ve", "ven", "vi", "vie",
    "vo", "vol", "cy", "wel", "wa", "wln", "wo", "wol", "xh", "xho", "yi", "yid", "yo", "yor",
    "za", "zha", "zu", "zul"
  };

  // Returns the three-letter code of the first two-letter code found anywhere in the given text, or null
  public static String toIso3(String code)
  {
    String result = null;

    // Steps by two over the two-letter entries and stops as soon as a match is set; for "nl-be"
    // the pair for "be" sits earlier than "nl", so "bel" is returned.
    for (int i = 0; i < codePairs.length && result == null; i += 2)
    {
      // The match is case-sensitive and may sit anywhere in the text, so "en-US" gives "eng"; an
      // empty text matches nothing and yields null, and a null text throws NullPointerException.
      if (code.indexOf(codePairs[i]) != -1)
        result = codePairs[i + 1];
    }

    return result;
  }
}
