/*
 * Reads and updates profiles in PrivateDatabase; a database that can't be opened surfaces as
 * IOException.
 */
package profile

import android.database.sqlite.SQLiteCantOpenDatabaseException
import app.collections.ErrorReporter
import com.github.shadowsocks.database.PrivateDatabase
import com.github.shadowsocks.database.Profile
import java.io.IOException
import java.sql.SQLException

object ProfileRepository {

    /**
     * 返回[profile]以及其关联的配置
     *
     * @param profile 配置对象
     * @return 一个二元组，其中第一个元素是profile，第二个元素是其关联的配置，没有时为null
     */
    @Throws(IOException::class)
    fun withParent(profile: Profile): Pair<Profile, Profile?> {
        // When B() returns null, no lookup is made and the pair's second element is null;
        // otherwise its value as a Long goes to getProfile.
        val parent = profile.B()?.toLong()?.let { getProfile(it) }
        return Pair(profile, parent)
    }

    @Throws(IOException::class)
    fun getProfile(profileId: Long): Profile? {
        return try {
            PrivateDatabase.o.c().a(profileId)
        } catch (ex: SQLiteCantOpenDatabaseException) {
            // Open failures propagate to the caller, while other SQL errors are reported and yield
            // null.
            throw IOException(ex)
        } catch (ex: SQLException) {
            ErrorReporter.report(ex)
            null
        }
    }

    @Throws(SQLException::class)
    fun updateProfile(profile: Profile) {
        // check throws IllegalStateException unless the update returns exactly 1; for example, a
        // result of 0 fails.
        check(PrivateDatabase.o.c().update(profile) == 1)
    }
}
