/*
 * Handles /claim and its subcommands for rectangular land claims measured in block X and Z. A
 * player first records two corners with mark 1 and mark 2, which the plugin keeps per player.
 * /claim with no arguments turns those corners into a claim after world, size, overlap and count
 * checks, then clears the marks. The unclaim, trust, untrust, ban, unban and info subcommands act
 * on the claim at the sender's position, while kick uses the target's position. Bans are kept as
 * UUID lists in the claims configuration under the claim's key. All claim storage and selections
 * live in the plugin; this class validates input and calls into it.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;
import de.velvator.survivalplus.util.Claim;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class ClaimCommand implements CommandExecutor {

    /**
     * Set once in the constructor and used for all claim storage, selections and message lookup.
     */
    private SurvivalPlus plugin;

    // Konstanten für Limits
    private static final int MAX_CLAIMS = 10;        // Max. Anzahl Claims pro Spieler
    /**
     * Area counts whole blocks with both corners included: corners (0,0) and (99,99) give 100 x
     * 100 = 10000 and pass, while (0,0) and (100,99) give 101 x 100 = 10100 and are refused.
     */
    private static final int MAX_AREA = 10000;       // Max. Blockanzahl pro Claim

    public ClaimCommand(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getMessage("commands.player-only"));
            return true;
        }

        Player player = (Player) sender;

        // /claim OHNE Argumente → Claim erstellen
        if (args.length == 0) {

            if (!player.hasPermission("survivalplus.claim.use")) {
                player.sendMessage(plugin.getMessage("commands.no-permission"));
                return true;
            }

            Location p1 = plugin.getPoint1(player);
            Location p2 = plugin.getPoint2(player);

            // Both corners must be marked; the first and second marks are stored separately, so
            // marking only one is not enough.
            if (p1 == null || p2 == null) {
                player.sendMessage(plugin.getMessage("claim.points-not-set"));
                return true;
            }

            // Corners in different worlds cannot form a claim, since the claim is given a single
            // world name.
            if (!p1.getWorld().equals(p2.getWorld())) {
                player.sendMessage(plugin.getMessage("claim.different-worlds"));
                return true;
            }

            int x1 = p1.getBlockX();
            int z1 = p1.getBlockZ();
            int x2 = p2.getBlockX();
            int z2 = p2.getBlockZ();

            // The +1 makes the size inclusive, so equal coordinates still give a width of one
            // block.
            int sizeX = Math.abs(x2 - x1) + 1;
            int sizeZ = Math.abs(z2 - z1) + 1;
            // The product is taken as long so that very long selections cannot wrap around int
            // before the limit check.
            long area = (long) sizeX * sizeZ;

            // Blockanzahl prüfen
            if (area > MAX_AREA) {
                player.sendMessage(plugin.getMessage("claim.too-large")
                        .replace("%max%", String.valueOf(MAX_AREA)));
                return true;
            }

            // Claim erstellen
            Claim claim = new Claim(player, p1.getWorld().getName(), x1, z1, x2, z2);

            // Überprüfen auf Überschneidung mit bestehenden Claims
            if (plugin.hasOverlap(claim)) {
                // Overlap is checked before the per-player count, so a player at the limit whose
                // selection overlaps sees the overlap message.
                player.sendMessage(plugin.getMessage("claim.overlap"));
                return true;
            }

            // Prüfen, ob der Spieler schon zu viele Claims hat
            if (plugin.getClaimCount(player) >= MAX_CLAIMS) {
                // The limit counts as reached when the count already equals MAX_CLAIMS, so with 10
                // claims the eleventh is refused.
                player.sendMessage(plugin.getMessage("claim.max-reached")
                        .replace("%max%", String.valueOf(MAX_CLAIMS)));
                return true;
            }

            // Claim hinzufügen
            plugin.addClaim(claim, player);

            // The count is read after addClaim, so a player's third claim reports %count% as 3.
            player.sendMessage(plugin.getMessage("claim.success")
                    .replace("%count%", String.valueOf(plugin.getClaimCount(player)))
                    .replace("%max%", String.valueOf(MAX_CLAIMS)));

            // Selections are cleared only on success; every failure above keeps both marks, so the
            // player can re-mark just one corner.
            plugin.clearSelections(player);
            return true;
        }

        // /claim mark 1 / mark 2
        switch (args[0].toLowerCase()) {

            case "mark":
                if (!player.hasPermission("survivalplus.claim.use")) {
                    player.sendMessage(plugin.getMessage("commands.no-permission"));
                    return true;
                }

                // The second argument must be exactly 1 or 2; anything else, such as 01, shows the
                // usage message.
                if (args.length < 2 || (!args[1].equals("1") && !args[1].equals("2"))) {
                    player.sendMessage(plugin.getMessage("claim.usage-mark"));
                    return true;
                }

                // The full current location is stored, although only block X and Z are used for
                // the claim and shown in the reply.
                Location loc = player.getLocation();

                if (args[1].equals("1")) {
                    plugin.setPoint1(player, loc);
                    player.sendMessage(plugin.getMessage("claim.point1-set")
                            .replace("%x%", String.valueOf(loc.getBlockX()))
                            .replace("%z%", String.valueOf(loc.getBlockZ())));
                } else {
                    plugin.setPoint2(player, loc);
                    player.sendMessage(plugin.getMessage("claim.point2-set")
                            .replace("%x%", String.valueOf(loc.getBlockX()))
                            .replace("%z%", String.valueOf(loc.getBlockZ())));
                }

                return true;

// /claim unclaim oder /claim unclaim <Spielername> (OP) plus Alias
            case "unclaim":
            case "del":
            case "delete":
                // Prüfe, ob ein Spieler entmuniziert werden soll, nur für OP
                if (args.length == 2 && player.isOp()) {
                    // The target is looked up among online players first; an offline player can
                    // only be given as a UUID string, because names of offline players are not
                    // resolved here.
                    Player onlineTarget = Bukkit.getPlayer(args[1]);
                    UUID targetUUID;

                    if (onlineTarget != null) {
                        targetUUID = onlineTarget.getUniqueId();
                    } else {
                        try {
                            targetUUID = UUID.fromString(args[1]);
                        } catch (IllegalArgumentException e) {
                            player.sendMessage(plugin.getMessage("commands.player-not-found"));
                            return true;
                        }
                    }

                    int removedCount = removePlayerClaims(targetUUID);

                    if (removedCount > 0) {
                        // %player% shows the argument as typed, whether a name or a UUID, and
                        // %count% shows the number of claims removed.
                        player.sendMessage(plugin.getMessage("claim.op-unclaimed")
                                .replace("%player%", args[1])
                                .replace("%count%", String.valueOf(removedCount)));
                    } else {
                        player.sendMessage(plugin.getMessage("claim.no-claims-found")
                                .replace("%player%", args[1]));
                    }
                    return true;
                }

                // Normaler Unclaim für aktuellen Spieler
                Claim claim = plugin.getClaim(player.getLocation());

                // The claim is found by the sender's own position; standing outside any claim ends
                // the command.
                if (claim == null) {
                    player.sendMessage(plugin.getMessage("claim.no-claim-at-location"));
                    return true;
                }

                // Prüfe Besitzer oder OP-Rechte
                if (!claim.getOwner().equals(player.getUniqueId())) {
                    // An OP may delete another player's claim. The owner's name is looked up from
                    // the claim object still held after deletion and falls back to Unbekannt when
                    // the server knows no name.
                    if (player.isOp()) {
                        plugin.deleteClaim(claim);
                        String ownerName = Bukkit.getOfflinePlayer(claim.getOwner()).getName();
                        if (ownerName == null) ownerName = "Unbekannt";
                        player.sendMessage(ChatColor.GREEN + "Claim wurde entfernt. (Besitzer war: "
                                + ChatColor.YELLOW + ownerName + ChatColor.GREEN + ")");
                        return true;
                    }
                    player.sendMessage(plugin.getMessage("claim.not-owner"));
                    return true;
                }

                plugin.deleteClaim(claim);
                player.sendMessage(plugin.getMessage("claim.unclaimed"));
                return true;



            // /claim trust
            case "trust":
                if (!player.hasPermission("survivalplus.claim.trust")) {
                    player.sendMessage(plugin.getMessage("commands.no-permission"));
                    return true;
                }

                if (args.length < 2) {
                    player.sendMessage(plugin.getMessage("claim.usage-trust"));
                    return true;
                }

                // Trust targets must be online; Bukkit.getPlayer may match a partial name, while
                // the reply echoes the argument as typed.
                Player trustTarget = Bukkit.getPlayer(args[1]);
                if (trustTarget == null) {
                    player.sendMessage(plugin.getMessage("commands.player-not-found"));
                    return true;
                }

                Claim trustClaim = plugin.getClaim(player.getLocation());

                // The sender must stand in a claim they own; having no claim there and standing in
                // another player's claim both give the not-owner message.
                if (trustClaim == null || !trustClaim.getOwner().equals(player.getUniqueId())) {
                    player.sendMessage(plugin.getMessage("claim.not-owner"));
                    return true;
                }

                // Trust is changed on the claim object held in memory, and saveClaims is called
                // afterwards.
                trustClaim.addTrusted(trustTarget.getUniqueId());
                player.sendMessage(plugin.getMessage("claim.trusted")
                        .replace("%player%", args[1]));

                plugin.saveClaims();
                return true;


            // /claim untrust
            case "untrust":
                if (!player.hasPermission("survivalplus.claim.trust")) {
                    player.sendMessage(plugin.getMessage("commands.no-permission"));
                    return true;
                }

                if (args.length < 2) {
                    player.sendMessage(plugin.getMessage("claim.usage-untrust"));
                    return true;
                }

                // Untrust mirrors trust, including the rule that the target must be online, so a
                // player who is offline cannot be untrusted by name or UUID here.
                Player untrustTarget = Bukkit.getPlayer(args[1]);
                if (untrustTarget == null) {
                    player.sendMessage(plugin.getMessage("commands.player-not-found"));
                    return true;
                }

                Claim untrustClaim = plugin.getClaim(player.getLocation());

                if (untrustClaim == null || !untrustClaim.getOwner().equals(player.getUniqueId())) {
                    player.sendMessage(plugin.getMessage("claim.not-owner"));
                    return true;
                }

                untrustClaim.removeTrusted(untrustTarget.getUniqueId());
                player.sendMessage(plugin.getMessage("claim.untrusted")
                        .replace("%player%", args[1]));

                plugin.saveClaims();
                return true;

            case "kick":
                if (!player.hasPermission("survivalplus.claim.kick")) {
                    player.sendMessage(ChatColor.RED + "Keine Berechtigung!");
                    return true;
                }
                if (args.length < 2) {
                    player.sendMessage(ChatColor.RED + "Verwendung: /claim kick <Spieler>");
                    return true;
                }
                Player kickTarget = Bukkit.getPlayer(args[1]);
                if (kickTarget == null) {
                    player.sendMessage(ChatColor.RED + "Spieler nicht gefunden oder offline!");
                    return true;
                }
                // Unlike the other subcommands, the claim is looked up at the target's location,
                // so the sender can kick someone from their own claim without standing in it.
                Claim kickClaim = plugin.getClaim(kickTarget.getLocation());
                if (kickClaim == null || !kickClaim.getOwner().equals(player.getUniqueId())) {
                    player.sendMessage(ChatColor.RED + "Du bist hier nicht Besitzer oder kein Claim.");
                    return true;
                }
                // Spieler aus dem Claim kicken
                kickPlayerFromClaim(kickTarget, kickClaim);
                player.sendMessage(ChatColor.GREEN + "Spieler " + kickTarget.getName() + " wurde aus dem Claim gekickt!");
                kickTarget.sendMessage(ChatColor.RED + "Du wurdest aus dem Claim geworfen!");
                return true;

            case "ban":
                if (!player.hasPermission("survivalplus.claim.ban")) {
                    player.sendMessage(ChatColor.RED + "Keine Berechtigung!");
                    return true;
                }
                if (args.length < 2) {
                    player.sendMessage(ChatColor.RED + "Verwendung: /claim ban <Spieler>");
                    return true;
                }
                // The claim is found by key through getClaimKeyAtLocation, because the ban list is
                // stored under that key in the claims configuration.
                String claimKey = getClaimKeyAtLocation(player.getLocation());
                if (claimKey == null) {
                    player.sendMessage(ChatColor.RED + "Du stehst in keinem Claim.");
                    return true;
                }
                // The key came from the claims map just above, so this lookup returns the claim
                // found at the sender's position.
                if (!plugin.getClaims().get(claimKey).getOwner().equals(player.getUniqueId())) {
                    player.sendMessage(ChatColor.RED + "Du bist hier nicht Besitzer oder kein Claim.");
                    return true;
                }

                UUID banTargetUUID;
                Player banTarget = Bukkit.getPlayer(args[1]);

                if (banTarget != null) {
                    banTargetUUID = banTarget.getUniqueId();

                    // An online target is kicked only if they are currently inside the claim the
                    // sender is standing in; the ban itself is recorded either way.
                    Claim claimAtPlayer = plugin.getClaim(player.getLocation());
                    if (claimAtPlayer != null && claimAtPlayer.isInside(banTarget.getLocation())) {
                        kickPlayerFromClaim(banTarget, claimAtPlayer);
                        banTarget.sendMessage(ChatColor.RED + "Du wurdest aus dem Claim geworfen und gebannt!");
                    }
                } else {
                    try {
                        // An offline target is accepted only as a UUID string.
                        banTargetUUID = UUID.fromString(args[1]);
                    } catch (IllegalArgumentException e) {
                        player.sendMessage(ChatColor.RED + "Ungültige UUID oder Spieler nicht online.");
                        return true;
                    }
                }

                banPlayerInClaim(banTargetUUID, claimKey);
                player.sendMessage(ChatColor.GREEN + "Spieler wurde von diesem Claim gebannt.");
                return true;

            case "unban":
                if (!player.hasPermission("survivalplus.claim.ban")) {
                    player.sendMessage(ChatColor.RED + "Keine Berechtigung!");
                    return true;
                }
                if (args.length < 2) {
                    player.sendMessage(ChatColor.RED + "Verwendung: /claim unban <Spieler>");
                    return true;
                }
                // The target is resolved before the claim lookup, so an invalid UUID is reported
                // even when the sender is standing outside any claim.
                UUID unbanTargetUUID;
                Player unbanTarget = Bukkit.getPlayer(args[1]);
                if (unbanTarget != null) {
                    unbanTargetUUID = unbanTarget.getUniqueId();
                } else {
                    try {
                        unbanTargetUUID = UUID.fromString(args[1]);
                    } catch (IllegalArgumentException e) {
                        player.sendMessage(ChatColor.RED + "Ungültige UUID.");
                        return true;
                    }
                }
                String claimKeyUnban = getClaimKeyAtLocation(player.getLocation());
                if (claimKeyUnban == null) {
                    player.sendMessage(ChatColor.RED + "Du stehst in keinem Claim.");
                    return true;
                }
                if (!plugin.getClaims().get(claimKeyUnban).getOwner().equals(player.getUniqueId())) {
                    player.sendMessage(ChatColor.RED + "Du bist hier nicht Besitzer oder kein Claim.");
                    return true;
                }
                unbanPlayerInClaim(unbanTargetUUID, claimKeyUnban);
                player.sendMessage(ChatColor.GREEN + "Spieler wurde für diesen Claim entbannt.");
                return true;



            // /claim info
            case "info":
                if (!player.hasPermission("survivalplus.claim.use")) {
                    player.sendMessage(plugin.getMessage("commands.no-permission"));
                    return true;
                }

                Claim infoClaim = plugin.getClaim(player.getLocation());
                if (infoClaim == null) {
                    player.sendMessage(plugin.getMessage("claim.no-claim-at-location"));
                    return true;
                }

                // When no name is known, the owner is shown as the UUID string, unlike the OP
                // unclaim message, which uses Unbekannt.
                String ownerName = Bukkit.getOfflinePlayer(infoClaim.getOwner()).getName();
                if (ownerName == null) ownerName = infoClaim.getOwner().toString();

                player.sendMessage(plugin.getMessage("claim.info")
                        .replace("%owner%", ownerName)
                        .replace("%world%", infoClaim.getWorldName())
                        .replace("%x1%", String.valueOf(infoClaim.getX1()))
                        .replace("%z1%", String.valueOf(infoClaim.getZ1()))
                        .replace("%x2%", String.valueOf(infoClaim.getX2()))
                        .replace("%z2%", String.valueOf(infoClaim.getZ2()))
                );
                return true;

            default:
                // Any unknown first argument shows the general usage message.
                player.sendMessage(plugin.getMessage("claim.usage"));
                return true;
        }
    }

    //  Für OP: Alle Claims des Zielspielers zum Entmunizieren entfernen.
    private int removePlayerClaims(UUID targetUUID) {
        // Iterates over a copy of the claims map, so removals made through removeClaimByKey during
        // the loop do not change the collection being walked.
        Map<String, Claim> claims = new HashMap<>(plugin.getClaims());
        int removedCount = 0;

        for (Map.Entry<String, Claim> entry : claims.entrySet()) {
            if (entry.getValue().getOwner().equals(targetUUID)) {
                plugin.removeClaimByKey(entry.getKey(), targetUUID);
                removedCount++;
            }
        }

        // saveClaims is called once after the loop, and only if something was removed.
        if (removedCount > 0) {
            plugin.saveClaims();
        }

        return removedCount;
    }

    /**
     * Moves the player just outside the nearest claim edge. Block distances to the four edges are
     * compared, the coordinate of the closest edge is set one block past it, the other horizontal
     * coordinate is kept, and Y rises by one. Example: for a claim spanning x 0..20 and z 0..20, a
     * player at block (3, 15) has distances 3, 17, 15 and 5, so X becomes -1 and Z stays 15.
     */
    private void kickPlayerFromClaim(Player player, Claim claim) {
        Location loc = player.getLocation();
        int x = loc.getBlockX();
        int z = loc.getBlockZ();
        int minX = Math.min(claim.getX1(), claim.getX2());
        int maxX = Math.max(claim.getX1(), claim.getX2());
        int minZ = Math.min(claim.getZ1(), claim.getZ2());
        int maxZ = Math.max(claim.getZ1(), claim.getZ2());

        int distToXMin = Math.abs(x - minX);
        int distToXMax = Math.abs(x - maxX);
        int distToZMin = Math.abs(z - minZ);
        int distToZMax = Math.abs(z - maxZ);

        // Ties go to the first match in the order minX, maxX, minZ, maxZ.
        int minDist = Math.min(Math.min(distToXMin, distToXMax), Math.min(distToZMin, distToZMax));

        // setX and setZ place the player on a whole-number coordinate, dropping any fraction of
        // the old position on that axis.
        Location newLoc = loc.clone();
        if (minDist == distToXMin) newLoc.setX(minX - 1);
        else if (minDist == distToXMax) newLoc.setX(maxX + 1);
        else if (minDist == distToZMin) newLoc.setZ(minZ - 1);
        else newLoc.setZ(maxZ + 1);

        newLoc.setY(newLoc.getY() + 1);
        player.teleport(newLoc);
    }

    /**
     * Scans all claims and returns the key of the first claim whose isInside accepts the location,
     * or null if none does; if claims overlap, map iteration order decides which one is returned.
     */
    private String getClaimKeyAtLocation(Location loc) {
        for (String key : plugin.getClaims().keySet()) {
            Claim claim = plugin.getClaims().get(key);
            if (claim.isInside(loc)) return key;
        }
        return null;
    }

    /**
     * getStringList gives an empty list for a claim with no bans yet. The UUID is added and saved
     * only when it is not already listed, so repeated bans do not create duplicates.
     */
    private void banPlayerInClaim(UUID uuid, String claimKey) {
        FileConfiguration config = plugin.getClaimsConfig();
        List<String> banned = config.getStringList(claimKey + ".banned");
        if (!banned.contains(uuid.toString())) {
            banned.add(uuid.toString());
            config.set(claimKey + ".banned", banned);
            plugin.saveClaims();
        }
    }

    /**
     * Removing a UUID that is not listed leaves the list unchanged, but the list is still written
     * back and saved.
     */
    private void unbanPlayerInClaim(UUID uuid, String claimKey) {
        FileConfiguration config = plugin.getClaimsConfig();
        List<String> banned = config.getStringList(claimKey + ".banned");
        banned.remove(uuid.toString());
        config.set(claimKey + ".banned", banned);
        plugin.saveClaims();
    }

}
