/*
 * Stores customer registrations in an embedded H2 database and reads them back by their code. Each
 * call opens its own connection, makes sure the table exists, runs one statement and closes
 * everything through try-with-resources. SQL errors are logged and swallowed, so a failed insert
 * or update looks the same to callers as a successful one.
 */
package Common;

import Bamboo.Config;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Registrations in an embedded H2 database in the database folder
 */
public class CDatabase
{

    /**
     * The code column is not unique, so one code can hold several registrations; id and created
     * are filled in by the database.
     */
    private static final String TABLE = "CREATE TABLE IF NOT EXISTS registration (id BIGINT AUTO_INCREMENT PRIMARY KEY, "
            + "created TIMESTAMP DEFAULT CURRENT_TIMESTAMP, code VARCHAR(255), email VARCHAR(255), name VARCHAR(255), "
            + "lastname VARCHAR(255), phone VARCHAR(255), postalcode VARCHAR(255), optin BOOLEAN)";

    private static Connection connect() throws SQLException
    {
        Connection connection = DriverManager.getConnection("jdbc:h2:" + Config.DEFAULT_DATABASE_DIR + "registration", "sa", "");
        // Running the idempotent CREATE on every connect means the first call on a fresh database
        // creates the table and later calls leave it as it is.
        connection.createStatement().execute(TABLE);
        return connection;
    }

    public static void insertRegistration(TEPReg reg)
    {
        String sql = "INSERT INTO registration (code, email, name, lastname, phone, postalcode, optin) VALUES (?, ?, ?, ?, ?, ?, ?)";

        try (Connection connection = connect(); PreparedStatement ps = connection.prepareStatement(sql))
        {
            ps.setString(1, reg.code);
            ps.setString(2, reg.email);
            ps.setString(3, reg.name);
            ps.setString(4, reg.lastname);
            ps.setString(5, reg.phone);
            ps.setString(6, reg.postalcode);
            ps.setBoolean(7, reg.optin);
            ps.executeUpdate();
        }
        catch (SQLException ex)
        {
            CLog.logStackTrace(ex);
        }
    }

    /**
     * Update the fields the update form edits of the registrations of this code
     */
    public static void updateRegistration(TEPReg reg)
    {
        // Changes every row with this code; lastname and postalcode stay as they were, and no
        // matching row means zero rows changed and no error.
        String sql = "UPDATE registration SET email = ?, name = ?, phone = ?, optin = ? WHERE code = ?";

        try (Connection connection = connect(); PreparedStatement ps = connection.prepareStatement(sql))
        {
            ps.setString(1, reg.email);
            ps.setString(2, reg.name);
            ps.setString(3, reg.phone);
            ps.setBoolean(4, reg.optin);
            ps.setString(5, reg.code);
            ps.executeUpdate();
        }
        catch (SQLException ex)
        {
            CLog.logStackTrace(ex);
        }
    }

    /**
     * The newest registration of this code, or an empty one (code null) when there is none
     */
    public static TEPReg getRegistration(String code)
    {
        TEPReg reg = new TEPReg();
        // The highest id is the most recent insert, because ids are auto-incremented.
        String sql = "SELECT code, email, name, lastname, phone, postalcode, optin FROM registration WHERE code = ? ORDER BY id DESC LIMIT 1";

        try (Connection connection = connect(); PreparedStatement ps = connection.prepareStatement(sql))
        {
            ps.setString(1, code);
            ResultSet rs = ps.executeQuery();

            if (rs.next())
            {
                reg.code = rs.getString("code");
                reg.email = rs.getString("email");
                reg.name = rs.getString("name");
                reg.lastname = rs.getString("lastname");
                reg.phone = rs.getString("phone");
                reg.postalcode = rs.getString("postalcode");
                reg.optin = rs.getBoolean("optin");
            }
        }
        catch (SQLException ex)
        {
            CLog.logStackTrace(ex);
        }

        // On a SQL error the caller gets the same empty registration as when no row matched.
        return reg;
    }
}
