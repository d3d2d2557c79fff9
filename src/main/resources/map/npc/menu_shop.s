// The shopkeeper of the first map (the object line in /map/start.map; art menu_shop.png and
// .sprite). Touching him offers the item shop (shop 1 of /data/shop.db), the equipment shop
// (shop 2), the tank equipment shop (shop 3), the tank item shop (shop 4) or selling from the
// bag; the shop goes back to the map by itself.
function main
  initKSpriteX("/map/npc/menu_shop.png", "/map/npc/menu_shop.sprite")
  addToMap()

function touch
  main.toSelect("买道具,买装备,买战车装备,买战车道具,卖东西,离开")
  sel = main.getSelect()
  if sel == 0
    map.enterShop(0, 0, 1)
  end
  if sel == 1
    map.enterShop(1, 0, 2)
  end
  if sel == 2
    map.enterShop(1, 0, 3)
  end
  if sel == 3
    map.enterShop(0, 0, 4)
  end
  if sel == 4
    map.saleGoods()
  end
  main.return()
