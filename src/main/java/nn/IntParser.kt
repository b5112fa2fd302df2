package nn

/** Parses whole numbers from text that may be empty or not a number. */
object IntParser {
    /** The number the text holds, surrounding blanks aside; null for anything else. */
    fun parseOrNull(text: String?): Int? = text?.trim()?.toIntOrNull()
}
