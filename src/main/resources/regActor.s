// The register of party units (run at start-up with an Actor as its callback; API in the header
// of Actor.java). Soldiers: id, map sprite and png, battle sprite and png, portrait sprite and png.
// Tanks: id, map sprite and png, battle sprite and png.
function main
  regSoldier(100, "/role/actor1.sprite", "/role/actor1.png", "/battle/role/actor1.sprite", "/battle/role/actor1.png", "/ui/head1.sprite", "/ui/head1.png")
  regSoldier(102, "/role/actor2.sprite", "/role/actor2.png", "/battle/role/actor2.sprite", "/battle/role/actor2.png", "/ui/head2.sprite", "/ui/head2.png")
  regTank(120, "/role/tank1.sprite", "/role/tank1.png", "/battle/role/tank1.sprite", "/battle/role/tank1.png")
