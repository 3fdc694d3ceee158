package store.tastyplay.recipedesk

import java.time.LocalDate

// ─── Модель: иммутабельная ───
data class Meal(
    val id: String = uid(),
    val date: String = LocalDate.now().toString(),
    val slot: Int = 1,
    val recipeId: String = "",
    val portions: Int = 2
)
