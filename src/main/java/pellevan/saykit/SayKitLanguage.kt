package pellevan.saykit

/** The languages a game can be localized into, each with its ISO 639-1 [code]. */
enum class SayKitLanguage(val code: String) {
    English("en"),
    Russian("ru"),
    German("de"),
    French("fr"),
    Italian("it"),
    Spanish("es"),
    Portuguese("pt"),
    Dutch("nl"),
    Polish("pl"),
    Turkish("tr"),
    Ukrainian("uk"),
    Arabic("ar"),
    Hindi("hi"),
    Japanese("ja"),
    Korean("ko"),
    Chinese("zh"),
    Indonesian("id"),
    Thai("th"),
    Vietnamese("vi"),
}
