/*
 * Orders meals by slot using compareValues, under which a null slot sorts before any other.
 */
package store.tastyplay.recipedesk

class MealListSortBySlot : Comparator<Meal> {
    override fun compare(a: Meal, b: Meal) =
        compareValues(a.slot, b.slot)
}
