/*
 * Converts a Library to and from a versioned JSON document and applies the same limits in both
 * directions. encode runs validate before it builds the JSON and checks the output size
 * afterwards. decode checks the input size and reads each field through the typed readers, which
 * cap lengths and ranges. It then runs validate on the built Library for cross-record rules. Bad
 * input ends in a thrown exception, not a partial Library.
 */
package store.tastyplay.recipedesk

import java.math.BigDecimal
import java.time.LocalDate
import java.util.UUID
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONObject

object RecipeCodec {
    /**
     * Byte cap on the encoded text, applied to raw input before parsing and to output after
     * building: 6 × 1024 × 1024 = 6,291,456.
     */
    const val MAX_BYTES = 6 * 1024 * 1024
    /**
     * Only the canonical form passes, because the parsed UUID must print back identical. Uppercase
     * hex fails that comparison, and parse errors become false.
     */
    fun validId(s: String) = runCatching{UUID.fromString(s).toString()==s}.getOrDefault(false)

    /**
     * A missing key throws from o.get. Non-strings, strings longer than max chars and strings
     * containing NUL are rejected.
     */
    private fun textField(o: JSONObject, k: String, max: Int): String {
        val v=o.get(k); require(v is String){"Неверный текст: $k"}
        require(v.length<=max && !v.contains('\u0000')){"Слишком длинный текст: $k"}; return v
    }
    private fun intField(o: JSONObject, k: String, min: Int, max: Int): Int {
        // The abs bound rejects NaN and infinities. The toInt round trip rejects fractions and
        // values outside Int: 2.5 becomes 2, and 2.0 ≠ 2.5.
        val v=o.get(k); require(v is Number && abs(v.toDouble())<=Double.MAX_VALUE && v.toDouble()==v.toInt().toDouble()){"Неверное число: $k"}
        val n=v.toInt(); require(n in min..max){"Число вне диапазона: $k"}; return n
    }
    /**
     * Only a JSON boolean passes; the string "true" or the number 1 is rejected.
     */
    private fun boolField(o: JSONObject, k: String)=o.get(k) as? Boolean ?: throw IllegalArgumentException("Неверное логическое поле: $k")

    fun validate(l: Library) {
        // Counts and id uniqueness are checked per list, so the same id may appear in both recipes
        // and meals.
        require(l.recipes.size<=MAX_RECIPES && l.meals.size<=500 && l.shopping.size<=500){"Слишком много записей"}
        require(l.recipes.map{it.id}.toSet().size==l.recipes.size && l.meals.map{it.id}.toSet().size==l.meals.size && l.shopping.map{it.id}.toSet().size==l.shopping.size){"Повтор идентификатора"}
        require(l.theme in 0..2 && l.shopSource.length<=150)
        // An ingredient amount may be empty only with the unit "по вкусу"; otherwise number must
        // accept it. A photo must be a canonical UUID followed by .jpg.
        l.recipes.forEach { r ->
            require(validId(r.id) && r.title.isNotBlank() && r.title.length<=80 && r.category in categories && r.portions in 1..100 && r.minutes in 0..1440 && r.tags.length<=200 && r.note.length<=2000 && r.source.length<=500 && r.steps.size in 1..30 && r.ingredients.size in 1..30 && r.steps.all{it.isNotBlank() && it.length<=700} && r.ingredients.all{it.name.isNotBlank() && it.name.length<=80 && it.unit in units && ((it.unit=="по вкусу" && it.amount.isEmpty()) || number(it.amount)!=null)} && (r.photo==null || (validId(r.photo.removeSuffix(".jpg")) && r.photo.endsWith(".jpg"))))
        }
        // Each meal must reference a recipe in the same Library. LocalDate.parse needs yyyy-MM-dd
        // and throws its own exception on other text.
        l.meals.forEach { m -> require(validId(m.id) && m.slot in 0..3 && m.portions in 1..100 && l.recipes.any{it.id==m.recipeId} && LocalDate.parse(m.date).year in 2000..2100) }
        // && binds tighter than ||, so either "по вкусу" with an empty amount passes, or a plain
        // decimal with at most six fraction digits: "1.5" passes, while ".5", "1." and "-1" fail.
        l.shopping.forEach { s -> require(validId(s.id) && s.name.isNotBlank() && s.name.length<=80 && s.unit in units && s.amount.length<=30 && (s.unit=="по вкусу" && s.amount.isEmpty() || s.amount.matches(Regex("[0-9]+(\\.[0-9]{1,6})?")) && BigDecimal(s.amount)>=BigDecimal.ZERO)) }
    }

    fun encode(l: Library): String {
        // Validation comes first, so an invalid Library is never serialized.
        validate(l); val root=JSONObject()
        // A null photo is written as JSONObject.NULL so the key stays present.
        val recipes=JSONArray(); l.recipes.forEach { r -> recipes.put(JSONObject().put("id",r.id).put("title",r.title).put("category",r.category).put("portions",r.portions).put("minutes",r.minutes).put("ingredients",JSONArray().apply{r.ingredients.forEach{put(JSONObject().put("name",it.name).put("amount",it.amount).put("unit",it.unit))}}).put("steps",JSONArray(r.steps)).put("tags",r.tags).put("note",r.note).put("source",r.source).put("photo",r.photo ?: JSONObject.NULL).put("favorite",r.favorite).put("sample",r.sample).put("createdAt",r.createdAt)) }
        val meals=JSONArray(); l.meals.forEach{m -> meals.put(JSONObject().put("id",m.id).put("date",m.date).put("slot",m.slot).put("recipeId",m.recipeId).put("portions",m.portions))}
        val shop=JSONArray(); l.shopping.forEach{s -> shop.put(JSONObject().put("id",s.id).put("name",s.name).put("amount",s.amount).put("unit",s.unit).put("done",s.done))}
        root.put("schema","recipe-desk").put("version",1).put("recipes",recipes).put("meals",meals).put("shopping",shop).put("theme",l.theme).put("shopSource",l.shopSource)
        // The cap counts UTF-8 bytes, and Cyrillic characters take two bytes each, so this can
        // fail after validate has passed.
        return root.toString().also{require(it.toByteArray().size<=MAX_BYTES){"Библиотека больше 6 МБ"}}
    }

    fun decode(raw: String): Library {
        // Size is checked before JSONObject parses anything.
        require(raw.toByteArray().size<=MAX_BYTES)
        val root=JSONObject(raw)
        require(root.getString("schema")=="recipe-desk" && intField(root,"version",1,1)==1){"Неизвестный формат книги"}
        val recipes=root.getJSONArray("recipes"); val meals=root.getJSONArray("meals"); val shop=root.getJSONArray("shopping")
        // Array lengths are capped before any element is read.
        require(recipes.length()<=MAX_RECIPES && meals.length()<=500 && shop.length()<=500)
        val parsedRecipes=(0 until recipes.length()).map{ i ->
            val o=recipes.getJSONObject(i); val ingJson=o.getJSONArray("ingredients"); val stepJson=o.getJSONArray("steps")
            require(ingJson.length() in 1..30 && stepJson.length() in 1..30)
            // createdAt is epoch millis, no later than 2100-01-01T00:00Z
            val created=o.get("createdAt"); require(created is Number && created.toLong() in 0..4_102_444_800_000)
            // These readers only cap lengths and ranges. UUID format and category or unit
            // membership are checked later by validate.
            val id=textField(o,"id",36); val title=textField(o,"title",80); val category=textField(o,"category",30); val portions=intField(o,"portions",1,100); val minutes=intField(o,"minutes",0,1440)
            val ingredients=(0 until ingJson.length()).map{ j -> val x=ingJson.getJSONObject(j); Ingredient(textField(x,"name",80),textField(x,"amount",20),textField(x,"unit",20)) }
            val steps=(0 until stepJson.length()).map{ j -> val s=stepJson.get(j); require(s is String && s.length<=700 && s.isNotBlank()); s }
            // isNull is true both for a missing key and for a JSON null, so either case yields no
            // photo.
            Recipe(id,title,category,portions,minutes,ingredients,steps,textField(o,"tags",200),textField(o,"note",2000),textField(o,"source",500),if(o.isNull("photo")) null else textField(o,"photo",40),boolField(o,"favorite"),boolField(o,"sample"),created.toLong())
        }
        val parsedMeals=(0 until meals.length()).map{ i -> val o=meals.getJSONObject(i); Meal(textField(o,"id",36),textField(o,"date",10),intField(o,"slot",0,3),textField(o,"recipeId",36),intField(o,"portions",1,100)) }
        val parsedShop=(0 until shop.length()).map{ i -> val o=shop.getJSONObject(i); ShopItem(textField(o,"id",36),textField(o,"name",80),textField(o,"amount",30),textField(o,"unit",20),boolField(o,"done")) }
        val library=Library(parsedRecipes,parsedMeals,parsedShop,intField(root,"theme",0,2),textField(root,"shopSource",150))
        // validate adds the cross-record rules: unique ids, meal-to-recipe references and the date
        // range.
        validate(library); return library
    }
}
