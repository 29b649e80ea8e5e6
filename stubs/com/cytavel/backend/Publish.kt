// Stand-in backend area: publishing to the pet circle: a new post (pet.user.app.feed.addV2, put
// in through Circle so the circle's lists show it), the OSS upload config and signatures, and the
// cat houses a user subscribes to (to attach a post to).
package com.cytavel.backend

import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Posts with no text, picture or video fail with 400, and an unknown cat house fails with 404; the
 * config hands out the fixed key pair, whose id OssServer checks on each PUT, and the signature is
 * Base64 HMAC-SHA1 of content under that secret; reset empties only OssServer's objects.
 */
object Publish : Backend.Area {

    const val accessKeyId = "hellopet-oss-key"
    private const val accessKeySecret = "hellopet-oss-secret"
    const val bucketName = "hellopet"

    /** The OSS endpoint the config hands out (system property hellopet.oss.endpoint), else the local stand-in. */
    var ossEndpoint: String? = System.getProperty("hellopet.oss.endpoint")

    private fun endpoint(): String = ossEndpoint ?: OssServer.url

    override val routes: Map<String, (Backend.Request) -> Any?> = mapOf(
        "pet.user.app.feed.addV2" to { r ->
            val user = r.requireUser()
            val content = r.string("content")
            val pictures = r.body.getJSONArray("pictures").orEmpty().map { (it as Map<*, *>)["url"].toString() }
            val video = r.body.getJSONObject("videos")?.getString("url")
            if (content.isNullOrBlank() && pictures.isEmpty() && video.isNullOrEmpty()) {
                throw Backend.Error(400, "内容不能为空")
            }
            val houseId = r.string("catHouseId")?.takeIf { it.isNotEmpty() }
            val house = houseId?.let { CatHouses.houses[it] ?: throw Backend.Error(404, "猫屋不存在") }
            val post = Circle.addPost(user, content, pictures, listOfNotNull(video), house?.id, house?.name)
            mapOf("id" to post.id)
        },
        "pet.user.app.oss.config" to { r ->
            r.requireUser()
            val endpoint = endpoint()
            mapOf(
                "endPointPublic" to endpoint, "accessKeyId" to accessKeyId, "accessKeySecret" to accessKeySecret,
                "bucketName" to bucketName, "staticDomain" to "$endpoint/$bucketName/"
            )
        },
        "pet.user.app.oss.signature" to { r ->
            r.requireUser()
            val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(accessKeySecret.toByteArray(), "HmacSHA1")) }
            mapOf("signature" to Base64.getEncoder().encodeToString(mac.doFinal(r.string("content").orEmpty().toByteArray())))
        },
        "pet.user.app.feed.catHouseSubscribes" to { r ->
            val user = r.string("userId")?.takeIf { it.isNotEmpty() } ?: r.requireUser()
            val houses = CatHouses.houses.values.filter { user in it.subscribers }
            val size = r.int("pageSize", 20).coerceAtLeast(1)
            val cur = r.int("curPage", 1).coerceAtLeast(1)
            mapOf(
                "records" to houses.drop((cur - 1) * size).take(size).map { mapOf("id" to it.id, "name" to it.name) },
                "curPage" to cur, "pageSize" to size, "pages" to (houses.size + size - 1) / size
            )
        }
    )

    override fun reset() {
        OssServer.objects.clear()
    }
}
