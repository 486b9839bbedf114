/*
 * Holds a fixed table of Country objects keyed by two-letter uppercase code strings, filled once
 * in the constructor and not changed afterwards by any code in this class. findByCode answers
 * exact-key lookups straight from that table. getSortedCountries walks every key, fetches each
 * Country and feeds it into a fresh SortedVector ordered by country name through
 * CountryNameComparator. Both methods read the same table, so an entry added to the constructor is
 * visible to both with no further wiring.
 */
package com.jalreren.s40.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The two public methods are the only way to reach the table, and neither hands out the Hashtable
 * itself, so callers cannot add or remove entries. They do receive the very Country objects the
 * table holds, so any change a caller makes to one of those objects is seen by later lookups.
 */
public class CountryRegistry implements CountryLookup {

    /**
     * Maps each code String to its Country. Hashtable rejects null keys and null values, so every
     * put below must supply both. A lookup with a null key throws NullPointerException instead of
     * returning null. A second put with an existing key would silently replace the earlier entry.
     */
    private Hashtable countries = new Hashtable();

    /**
     * Each put uses the same string as the table key and as the first Country argument; keep the
     * two identical when editing. findByCode matches on the key, while anything that reads the
     * code back from the Country sees the argument. Insertion order has no effect on results,
     * because lookups go by key and getSortedCountries reorders by name.
     */
    public CountryRegistry() {
        // mapping between country codes and country names
        countries.put("BD", new Country("BD", 880, "Bangladesh"));
        countries.put("BE", new Country("BE", 32, "Belgium"));
        countries.put("BF", new Country("BF", 226, "Burkina Faso"));
        countries.put("BG", new Country("BG", 359, "Bulgaria"));
        countries.put("BA", new Country("BA", 387, "Bosnia and Herzegovina"));
        // The numeric second argument is not unique. This entry shares 1 with many others, such as
        // BM, BS, CA and US, so the number cannot pick out a single Country; only the two-letter
        // key is unique in the table.
        countries.put("BB", new Country("BB", 1, "Barbados"));
        countries.put("WF", new Country("WF", 681, "Wallis and Futuna Islands"));
        countries.put("BL", new Country("BL", 590, "Saint Barthelemy"));
        countries.put("BM", new Country("BM", 1, "Bermuda"));
        countries.put("BN", new Country("BN", 673, "Brunei Darussalam"));
        countries.put("BO", new Country("BO", 591, "Bolivia"));
        countries.put("BH", new Country("BH", 973, "Bahrain"));
        countries.put("BI", new Country("BI", 257, "Burundi"));
        countries.put("BJ", new Country("BJ", 229, "Benin"));
        countries.put("BT", new Country("BT", 975, "Bhutan"));
        countries.put("BV", new Country("BV", 226, "Bouvet Island"));
        countries.put("BW", new Country("BW", 267, "Botswana"));
        countries.put("WS", new Country("WS", 685, "Samoa"));
        countries.put("BR", new Country("BR", 55, "Brazil"));
        countries.put("BS", new Country("BS", 1, "Bahama"));
        countries.put("JE", new Country("JE", 44, "Jersey"));
        countries.put("BY", new Country("BY", 375, "Belarus"));
        countries.put("BZ", new Country("BZ", 501, "Belize"));
        // RU here and KZ further down both carry 7, another case of two distinct keys mapping to
        // Countries with equal numbers.
        countries.put("RU", new Country("RU", 7, "Russian Federation"));
        countries.put("RW", new Country("RW", 250, "Rwanda"));
        countries.put("RS", new Country("RS", 381, "Serbia"));
        countries.put("TL", new Country("TL", 670, "Timor-Leste"));
        countries.put("RE", new Country("RE", 262, "Reunion"));
        countries.put("TM", new Country("TM", 993, "Turkmenistan"));
        countries.put("TJ", new Country("TJ", 992, "Tajikistan"));
        countries.put("RO", new Country("RO", 40, "Romania"));
        countries.put("TK", new Country("TK", 690, "Tokelau"));
        countries.put("GW", new Country("GW", 245, "Guinea-Bissau"));
        countries.put("GU", new Country("GU", 1, "Guam"));
        countries.put("GT", new Country("GT", 502, "Guatemala"));
        countries.put("GS", new Country("GS", 500, "South Georgia and the South Sandwich Islands"));
        countries.put("GR", new Country("GR", 30, "Greece"));
        countries.put("GQ", new Country("GQ", 240, "Equatorial Guinea"));
        countries.put("GP", new Country("GP", 590, "Guadeloupe"));
        countries.put("JP", new Country("JP", 81, "Japan"));
        countries.put("GY", new Country("GY", 592, "Guyana"));
        countries.put("GG", new Country("GG", 44, "Guernsey"));
        countries.put("GF", new Country("GF", 594, "French Guiana"));
        countries.put("GE", new Country("GE", 995, "Georgia"));
        countries.put("GD", new Country("GD", 1, "Grenada"));
        // GB shares 44 with JE, GG and IM, so grouping or lookup by that number yields four
        // entries, not one.
        countries.put("GB", new Country("GB", 44, "United Kingdom"));
        countries.put("GA", new Country("GA", 241, "Gabon"));
        countries.put("SV", new Country("SV", 503, "El Salvador"));
        countries.put("GN", new Country("GN", 224, "Guinea"));
        countries.put("GM", new Country("GM", 220, "Gambia"));
        countries.put("GL", new Country("GL", 299, "Greenland"));
        countries.put("GI", new Country("GI", 350, "Gibraltar"));
        countries.put("GH", new Country("GH", 233, "Ghana"));
        countries.put("OM", new Country("OM", 968, "Oman"));
        countries.put("TN", new Country("TN", 216, "Tunisia"));
        countries.put("JM", new Country("JM", 1, "Jamaica"));
        countries.put("JO", new Country("JO", 962, "Jordan"));
        countries.put("HR", new Country("HR", 385, "Croatia"));
        countries.put("HT", new Country("HT", 509, "Haiti"));
        countries.put("HU", new Country("HU", 36, "Hungary"));
        countries.put("HK", new Country("HK", 852, "Hong Kong"));
        countries.put("HN", new Country("HN", 504, "Honduras"));
        countries.put("HM", new Country("HM", 61, "Heard Island and McDonald Islands"));
        countries.put("VE", new Country("VE", 58, "Venezuela"));
        countries.put("PR", new Country("PR", 1, "Puerto Rico"));
        countries.put("PS", new Country("PS", 970, "Palestinian Authority"));
        countries.put("PW", new Country("PW", 680, "Palau"));
        countries.put("PT", new Country("PT", 351, "Portugal"));
        countries.put("SJ", new Country("SJ", 47, "Svalbard and Jan Mayen Islands"));
        countries.put("PY", new Country("PY", 595, "Paraguay"));
        countries.put("IQ", new Country("IQ", 964, "Iraq"));
        countries.put("PA", new Country("PA", 507, "Panama"));
        countries.put("PF", new Country("PF", 689, "French Polynesia"));
        countries.put("PG", new Country("PG", 675, "Papua New Guinea"));
        countries.put("PE", new Country("PE", 51, "Peru"));
        countries.put("PK", new Country("PK", 92, "Pakistan"));
        countries.put("PH", new Country("PH", 63, "Philippines"));
        countries.put("PN", new Country("PN", 872, "Pitcairn"));
        countries.put("PL", new Country("PL", 48, "Poland"));
        // Names mix "St." and "Saint". Sorting compares raw characters, so "Saint Lucia" lands
        // before "Sri Lanka", which lands before "St. Pierre and Miquelon", because 'a' < 'r' <
        // 't' at the second character.
        countries.put("PM", new Country("PM", 508, "St. Pierre and Miquelon"));
        countries.put("ZM", new Country("ZM", 260, "Zambia"));
        // EH and MA (Morocco) both carry 212, so a Country cannot be recovered from this number
        // alone.
        countries.put("EH", new Country("EH", 212, "Western Sahara"));
        countries.put("EE", new Country("EE", 372, "Estonia"));
        countries.put("EG", new Country("EG", 20, "Egypt"));
        countries.put("ZA", new Country("ZA", 27, "South Africa"));
        countries.put("EC", new Country("EC", 593, "Ecuador"));
        countries.put("IT", new Country("IT", 39, "Italy"));
        countries.put("VN", new Country("VN", 84, "Viet Nam"));
        countries.put("SB", new Country("SB", 677, "Solomon Islands"));
        countries.put("ET", new Country("ET", 251, "Ethiopia"));
        countries.put("SO", new Country("SO", 252, "Somalia"));
        countries.put("ZW", new Country("ZW", 263, "Zimbabwe"));
        countries.put("SA", new Country("SA", 966, "Saudi Arabia"));
        countries.put("ES", new Country("ES", 34, "Spain"));
        countries.put("ER", new Country("ER", 291, "Eritrea"));
        countries.put("ME", new Country("ME", 382, "Montenegro"));
        // Names may contain commas, as here and for TZ, KR and KP, so any code that splits a list
        // of these names on commas would break such entries apart.
        countries.put("MD", new Country("MD", 373, "Moldova, Republic of"));
        countries.put("MG", new Country("MG", 261, "Madagascar"));
        countries.put("MF", new Country("MF", 599, "Saint Martin"));
        countries.put("MA", new Country("MA", 212, "Morocco"));
        countries.put("MC", new Country("MC", 377, "Monaco"));
        countries.put("UZ", new Country("UZ", 998, "Uzbekistan"));
        countries.put("MM", new Country("MM", 95, "Myanmar"));
        countries.put("ML", new Country("ML", 223, "Mali"));
        countries.put("MO", new Country("MO", 853, "Macau"));
        countries.put("MN", new Country("MN", 976, "Mongolia"));
        countries.put("MH", new Country("MH", 692, "Marshall Islands"));
        countries.put("MK", new Country("MK", 389, "Macedonia"));
        countries.put("MU", new Country("MU", 230, "Mauritius"));
        countries.put("MT", new Country("MT", 356, "Malta"));
        countries.put("MW", new Country("MW", 265, "Malawi"));
        countries.put("MV", new Country("MV", 960, "Maldives"));
        countries.put("MQ", new Country("MQ", 596, "Martinique"));
        countries.put("MP", new Country("MP", 1, "Northern Mariana Islands"));
        countries.put("MS", new Country("MS", 1, "Montserrat"));
        countries.put("MR", new Country("MR", 222, "Mauritania"));
        countries.put("IM", new Country("IM", 44, "Isle of Man"));
        countries.put("UG", new Country("UG", 256, "Uganda"));
        countries.put("TZ", new Country("TZ", 255, "Tanzania, United Republic of"));
        countries.put("MY", new Country("MY", 60, "Malaysia"));
        countries.put("MX", new Country("MX", 52, "Mexico"));
        countries.put("IL", new Country("IL", 972, "Israel"));
        countries.put("FR", new Country("FR", 33, "France"));
        countries.put("IO", new Country("IO", 246, "British Indian Ocean Territory"));
        countries.put("SH", new Country("SH", 290, "St. Helena"));
        countries.put("FI", new Country("FI", 358, "Finland"));
        countries.put("FJ", new Country("FJ", 679, "Fiji"));
        countries.put("FK", new Country("FK", 500, "Falkland Islands (Malvinas)"));
        countries.put("FM", new Country("FM", 691, "Micronesia"));
        countries.put("FO", new Country("FO", 298, "Faroe Islands"));
        countries.put("NI", new Country("NI", 505, "Nicaragua"));
        countries.put("NL", new Country("NL", 31, "Netherlands"));
        countries.put("NM", new Country("NM", 870, "Inmarsat"));
        countries.put("NO", new Country("NO", 47, "Norway"));
        countries.put("NA", new Country("NA", 264, "Namibia"));
        countries.put("VU", new Country("VU", 678, "Vanuatu"));
        countries.put("NC", new Country("NC", 687, "New Caledonia"));
        countries.put("NE", new Country("NE", 227, "Niger"));
        countries.put("NF", new Country("NF", 672, "Norfolk Island"));
        countries.put("NG", new Country("NG", 234, "Nigeria"));
        countries.put("NZ", new Country("NZ", 64, "New Zealand"));
        countries.put("NP", new Country("NP", 977, "Nepal"));
        countries.put("NR", new Country("NR", 674, "Nauru"));
        countries.put("NU", new Country("NU", 683, "Niue"));
        countries.put("CK", new Country("CK", 682, "Cook Islands"));
        countries.put("CI", new Country("CI", 225, "Ivory Coast"));
        countries.put("CH", new Country("CH", 41, "Switzerland"));
        countries.put("CO", new Country("CO", 57, "Colombia"));
        countries.put("CN", new Country("CN", 86, "China"));
        countries.put("CM", new Country("CM", 237, "Cameroon"));
        countries.put("CL", new Country("CL", 56, "Chile"));
        countries.put("CC", new Country("CC", 61, "Cocos (Keeling) Islands"));
        countries.put("CA", new Country("CA", 1, "Canada"));
        countries.put("CG", new Country("CG", 242, "Congo"));
        countries.put("CF", new Country("CF", 236, "Central African Republic"));
        countries.put("CD", new Country("CD", 243, "Democratic Republic of the Congo"));
        countries.put("CZ", new Country("CZ", 420, "Czech Republic"));
        countries.put("CY", new Country("CY", 357, "Cyprus"));
        countries.put("CX", new Country("CX", 61, "Christmas Island"));
        countries.put("CR", new Country("CR", 506, "Costa Rica"));
        countries.put("CV", new Country("CV", 238, "Cape Verde"));
        countries.put("CU", new Country("CU", 53, "Cuba"));
        countries.put("SZ", new Country("SZ", 268, "Swaziland"));
        countries.put("SY", new Country("SY", 963, "Syrian Arab Republic"));
        countries.put("KG", new Country("KG", 996, "Kyrgyzstan"));
        countries.put("KE", new Country("KE", 254, "Kenya"));
        countries.put("SS", new Country("SS", 211, "South Sudan"));
        countries.put("SR", new Country("SR", 597, "Suriname"));
        countries.put("KI", new Country("KI", 686, "Kiribati"));
        countries.put("KH", new Country("KH", 855, "Cambodia"));
        countries.put("KN", new Country("KN", 1, "St. Kitts and Nevis"));
        countries.put("KM", new Country("KM", 269, "Comoros"));
        countries.put("ST", new Country("ST", 239, "Sao Tome and Principe"));
        countries.put("SK", new Country("SK", 421, "Slovakia"));
        countries.put("KR", new Country("KR", 82, "Korea, Republic of"));
        countries.put("SI", new Country("SI", 386, "Slovenia"));
        // Sorting by name puts this entry before KR: the two names match up to "Korea, " and then
        // 'D' comes before 'R'.
        countries.put("KP", new Country("KP", 850, "Korea, Democratic People's Republic of Korea"));
        countries.put("KW", new Country("KW", 965, "Kuwait"));
        countries.put("SN", new Country("SN", 221, "Senegal"));
        countries.put("SM", new Country("SM", 378, "San Marino"));
        countries.put("SL", new Country("SL", 232, "Sierra Leone"));
        countries.put("SC", new Country("SC", 248, "Seychelles"));
        countries.put("KZ", new Country("KZ", 7, "Kazakhstan"));
        countries.put("KY", new Country("KY", 1, "Cayman Islands"));
        countries.put("SG", new Country("SG", 65, "Singapore"));
        countries.put("SE", new Country("SE", 46, "Sweden"));
        countries.put("SD", new Country("SD", 249, "Sudan"));
        countries.put("DO", new Country("DO", 1, "Dominican Republic"));
        countries.put("DM", new Country("DM", 1, "Dominica"));
        countries.put("DJ", new Country("DJ", 253, "Djibouti"));
        countries.put("DK", new Country("DK", 45, "Denmark"));
        countries.put("VG", new Country("VG", 1, "British Virgin Islands"));
        countries.put("DG", new Country("DG", 246, "Diego Garcia"));
        countries.put("DE", new Country("DE", 49, "Germany"));
        countries.put("YE", new Country("YE", 967, "Yemen"));
        countries.put("DZ", new Country("DZ", 213, "Algeria"));
        countries.put("US", new Country("US", 1, "United States of America"));
        countries.put("UY", new Country("UY", 598, "Uruguay"));
        countries.put("YT", new Country("YT", 262, "Mayotte"));
        countries.put("UM", new Country("UM", 699, "United States Minor Outlying Islands"));
        countries.put("LB", new Country("LB", 961, "Lebanon"));
        countries.put("LC", new Country("LC", 1, "Saint Lucia"));
        countries.put("LA", new Country("LA", 856, "Lao People's Democratic Republic"));
        countries.put("TV", new Country("TV", 688, "Tuvalu"));
        countries.put("TW", new Country("TW", 886, "Taiwan"));
        countries.put("TT", new Country("TT", 1, "Trinidad and Tobago"));
        countries.put("TR", new Country("TR", 90, "Turkey"));
        countries.put("LK", new Country("LK", 94, "Sri Lanka"));
        countries.put("LI", new Country("LI", 423, "Liechtenstein"));
        countries.put("LV", new Country("LV", 371, "Latvia"));
        countries.put("TO", new Country("TO", 676, "Tonga"));
        countries.put("LT", new Country("LT", 370, "Lithuania"));
        countries.put("LU", new Country("LU", 352, "Luxembourg"));
        countries.put("LR", new Country("LR", 231, "Liberia"));
        countries.put("LS", new Country("LS", 266, "Lesotho"));
        countries.put("TH", new Country("TH", 66, "Thailand"));
        countries.put("TF", new Country("TF", 262, "French Southern Territories"));
        countries.put("TG", new Country("TG", 228, "Togo"));
        countries.put("TD", new Country("TD", 235, "Chad"));
        countries.put("TC", new Country("TC", 1, "Turks and Caicos Islands"));
        countries.put("LY", new Country("LY", 218, "Libyan Arab Jamahiriya"));
        // This is the one value in the table longer than three digits, so code that assumes the
        // number fits in three characters would mishandle it.
        countries.put("VA", new Country("VA", 39066, "Vatican City State (Holy See)"));
        countries.put("VC", new Country("VC", 1, "St. Vincent and the Grenadines"));
        countries.put("AE", new Country("AE", 971, "United Arab Emirates"));
        countries.put("AD", new Country("AD", 376, "Andorra"));
        countries.put("AG", new Country("AG", 1, "Antigua and Barbuda"));
        countries.put("AF", new Country("AF", 93, "Afghanistan"));
        countries.put("AI", new Country("AI", 1, "Anguilla"));
        countries.put("VI", new Country("VI", 1, "United States Virgin Islands"));
        countries.put("IS", new Country("IS", 354, "Iceland"));
        countries.put("IR", new Country("IR", 98, "Islamic Republic of Iran"));
        countries.put("AM", new Country("AM", 374, "Armenia"));
        countries.put("AL", new Country("AL", 355, "Albania"));
        countries.put("AO", new Country("AO", 244, "Angola"));
        countries.put("AN", new Country("AN", 599, "Netherlands Antilles"));
        countries.put("AQ", new Country("AQ", 672, "Antarctica"));
        countries.put("AS", new Country("AS", 1, "American Samoa"));
        countries.put("AR", new Country("AR", 54, "Argentina"));
        countries.put("AU", new Country("AU", 61, "Australia"));
        countries.put("AT", new Country("AT", 43, "Austria"));
        countries.put("AW", new Country("AW", 297, "Aruba"));
        countries.put("IN", new Country("IN", 91, "India"));
        countries.put("AX", new Country("AX", 358, "Aland Islands"));
        countries.put("AZ", new Country("AZ", 994, "Azerbaijan"));
        countries.put("IE", new Country("IE", 353, "Ireland"));
        countries.put("ID", new Country("ID", 62, "Indonesia"));
        countries.put("UA", new Country("UA", 380, "Ukraine"));
        countries.put("QA", new Country("QA", 974, "Qatar"));
        countries.put("MZ", new Country("MZ", 258, "Mozambique"));
    }

    /**
     * Looks up the exact key, and matching is case-sensitive: "BE" returns the Belgium entry,
     * while "be" returns null. Any code that is not in the table also yields null, so callers must
     * check the result. A null argument throws NullPointerException from Hashtable.get. The
     * returned object is the one stored in the table, not a copy.
     */
    public final Country findByCode(String code) {
        return (Country) countries.get(code);
    }

    /**
     * Builds a new vector on every call, so callers may reorder or trim the result without
     * touching the table, although its elements are the same Country objects the table holds.
     * Every entry is fetched and added once per call, so callers that need the list repeatedly may
     * want to keep the result.
     */
    public final Vector getSortedCountries() {
        // Hashtable key order is unspecified, so Countries arrive in no useful order. The ordering
        // of the result depends on the vector's comparator, not on this enumeration.
        Enumeration en = countries.keys();
        SortedVector vector = new SortedVector();
        // CountryNameComparator compares getCountryName values with String.compareTo, which orders
        // by raw character codes. That comparison is case-sensitive and ignores locale, so every
        // uppercase letter sorts before every lowercase one, and punctuation sorts by its own
        // code. For example, "Aland Islands" comes before "Albania" because 'a' < 'b' at the third
        // character.
        vector.setComparator(new CountryNameComparator(this));
        // The comparator and the sorted flag are both set before the loop adds anything, so every
        // element is added under the configured ordering.
        vector.setSorted(true);
        while (en.hasMoreElements()) {
            // Fetches the value for each enumerated key instead of enumerating values directly.
            // Since the table holds exactly one Country per key, each Country is added once.
            vector.addElement(countries.get(en.nextElement()));
        }
        // Declared as a plain Vector, so callers see the SortedVector only through that type. An
        // empty table would give an empty vector, not null.
        return vector;
    }
}
